// Stand-in for AppLovin's SDK settings: logs each setting.
package com.applovin.sdk;

import android.util.Log;

/**
 * Each setting is only logged, never kept.
 */
public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean enabled) { Log.d("AppLovinSdk", "verbose logging " + enabled); }
    public void setMuted(boolean muted) { Log.d("AppLovinSdk", "muted " + muted); }

    public void setExtraParameter(String key, String value) {
        Log.d("AppLovinSdk", "extra parameter " + key + "=" + value);
    }
}
