// Stand-in for the Adjust SDK: no backend, so it logs what would be sent. The attribution is organic
// once initSdk ran and never changes (no server), so the changed-listener is kept but not called.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

/**
 * Logs each call to the Android log and sends nothing, unlike the Adjust SDK. getAttribution posts
 * to the main looper a fixed Organic attribution after initSdk, and null before.
 */
public class Adjust {
    private static AdjustConfig config;

    private static void log(String line) { Log.d("Adjust", line); }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log("initSdk appToken=" + config.appToken + " environment=" + config.environment);
    }

    public static void getAttribution(Consumer<AdjustAttribution> listener) {
        AdjustAttribution attribution = config == null ? null : new AdjustAttribution();
        if (attribution != null) attribution.network = attribution.trackerName = "Organic";
        log("getAttribution " + (attribution == null ? "null (initSdk not run)" : "network=Organic"));
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(attribution));
    }

    public static void onResume() { log("onResume"); }

    public static void onPause() { log("onPause"); }

    public static void trackEvent(AdjustEvent event) {
        log("trackEvent " + event.token
                + (event.currency == null ? "" : " revenue=" + event.revenue + " " + event.currency)
                + " partner=" + event.partnerParameters + " callback=" + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        log("trackAdRevenue source=" + adRevenue.source + " revenue=" + adRevenue.revenue + " "
                + adRevenue.currency + " network=" + adRevenue.network + " unit=" + adRevenue.unit);
    }

    public static void setPushToken(String token, Context context) { log("setPushToken " + token); }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        if (deeplink == null || deeplink.uri == null) return;
        log("processDeeplink " + deeplink.uri);
    }
}
