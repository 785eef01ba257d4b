// Stand-in for AppLovin's SDK (MAX): initialisation always succeeds, answered on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * initializeSdk always succeeds and posts a configuration whose country comes from the device
 * locale.
 */
public class AppLovinSdk {
    public static final String VERSION = "0.0.0-stand-in";
    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public void initializeSdk(SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize");
        StandIn.post(() -> {
            Log.d("AppLovinSdk", "initialized");
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
}
