// Not an SDK class: shared plumbing of the ad SDK stand-ins (AppLovin, AdMob, InMobi, Liftoff, DT).
// Answers go to the main looper; a load is loaded while the device has a connected network (checked
// when the load is called) and failed while it has none.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class StandIn {
    public static void post(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }

    public static void load(Context context, String tag, String what, Runnable loaded, Runnable failed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean online = info != null && info.isConnected();
        Log.d(tag, "load " + what + (online ? ": loaded" : ": failed, no network"));
        post(online ? loaded : failed);
    }
}
