// Not an SDK class: shared plumbing of the ad SDK stand-ins (AppLovin, AdMob, InMobi, Liftoff, DT).
// Answers go to the main looper; a load is loaded while the device has a connected network (checked
// when the load is called) and failed while it has none. A fullscreen ad may show only over an
// activity that is not paused, that is while the app is in the foreground.
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class StandIn {
    private static Application watched;
    private static final Set<Activity> paused = Collections.newSetFromMap(new WeakHashMap<>());

    public static boolean inForeground(Activity activity) { return activity != null && !paused.contains(activity); }

    public static void post(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }

    public static void load(Context context, String tag, String what, Runnable loaded, Runnable failed) {
        watch(context.getApplicationContext());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean online = info != null && info.isConnected();
        Log.d(tag, "load " + what + (online ? ": loaded" : ": failed, no network"));
        post(online ? loaded : failed);
    }

    private static void watch(Context app) {
        if (!(app instanceof Application) || app == watched) return;
        watched = (Application) app;
        watched.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { paused.remove(activity); }
            @Override public void onActivityPaused(Activity activity) { paused.add(activity); }
            @Override public void onActivityCreated(Activity activity, android.os.Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
