/*
 * A single process-wide instance wraps the Adjust SDK. init builds it once: it configures the SDK
 * for the production environment, registers lifecycle callbacks that pass activity resume and
 * pause to Adjust, and loads a cached attribution network name from shared preferences. The static
 * tracking and push-token methods do nothing while no instance exists; otherwise they post the SDK
 * call to the main thread through the handler. Attribution can come from the SDK's change listener
 * or from a delayed poll. The first non-null result is reported to FirebaseManager and saved, so
 * later launches skip the poll. sendEvent passes game events to a registered callback on the main
 * thread.
 */
package seltetec.tilepark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustManager {
    /**
     * Only resume and pause reach the Adjust SDK; the other lifecycle callbacks are left empty.
     */
    final private static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Opened in initWithApp; the only key this class reads and writes is "adjust_tracker_name".
     */
    SharedPreferences preferences = null;
    private Application application;
    private final AdjustLifecycleCallbacks lifecycleCallbacks = new AdjustLifecycleCallbacks();
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread; _destroy sets it
     * to null, and run() then drops new work.
     */
    private Handler handler = null;
    /**
     * An empty string means attribution is not known yet, and getAttributionData only proceeds
     * while it is empty; "Empty" is stored when attribution arrived without a network.
     */
    private String trackerName = "";

    /**
     * Null before init and again after destroy; every static entry point checks it first.
     */
    protected static AdjustManager s_AdjustManager;

    public AdjustManager(Application application) {
        // Created before initWithApp, because that method may immediately post a delayed
        // attribution poll.
        handler = new Handler(Looper.getMainLooper());
        initWithApp(application);
    }

    public static AdjustManager getInstance() {
        return s_AdjustManager;
    }

    /**
     * A second call while an instance exists is ignored, even with a different Application.
     */
    public static void init(Application application) {
        if (s_AdjustManager == null) {
            s_AdjustManager = new AdjustManager(application);
        }
    }

    /**
     * _destroy clears the singleton, so a later init builds a fresh instance and re-registers its
     * callbacks.
     */
    public static void destroy() {
        if (s_AdjustManager != null) {
            s_AdjustManager._destroy();
        }
    }

    /**
     * Stored on the current instance only, so a callback registered before destroy is gone after a
     * re-init.
     */
    public static void registerGameEventsCallback(GameEventsCallback callback) {
        if (s_AdjustManager != null) {
            s_AdjustManager.gameEventsCallback = callback;
        }
    }

    public static void trackEvent(String eventToken, HashMap<String, String> parameters) {
        if (s_AdjustManager != null) {
            // The map is not copied, so any change the caller makes before the posted runnable
            // runs is what Adjust receives.
            s_AdjustManager.run(() -> s_AdjustManager._trackEvent(eventToken, parameters));
        }
    }

    /**
     * Revenue is an amount in the given currency's units, for example 0.99 with "USD".
     */
    public static void trackRevenueEvent(String eventToken, double revenue, String currency) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._trackRevenueEvent(eventToken, revenue, currency));
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._trackAdRevenue(adRevenue));
        }
    }

    public static void setPushToken(String pushToken, Context context) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._setPushToken(pushToken, context));
        }
    }

    /**
     * Read directly rather than posted, so it returns "" before init or until attribution has been
     * received or loaded from preferences.
     */
    public static String getTrackerName() {
        if (s_AdjustManager != null) {
            return s_AdjustManager.trackerName;
        }
        return "";
    }

    /**
     * After _destroy the handler is null and the runnable is silently discarded.
     */
    private void run(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private void _destroy() {
        if (handler != null) {
            // Removing all callbacks cancels pending attribution polls and any queued tracking
            // calls before the handler is dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The Application was saved in initWithApp, so the same callbacks object registered there
        // is unregistered here.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        s_AdjustManager = null;
    }

    private void initWithApp(Application application) {
        // File name is the package name plus "_preferences", e.g. "seltetec.tilepark" gives
        // "seltetec.tilepark_preferences".
        preferences = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        trackerName = preferences.getString("adjust_tracker_name", "");
        // A poll is scheduled only when no name is cached; the first attempt runs 5000 ms after
        // construction.
        if (TextUtils.isEmpty(trackerName)) {
            handler.postDelayed(() -> Adjust.getAttribution(this::getAttributionData), 5000);
        }

        // Any exception from building the config or starting the SDK is swallowed, and the
        // lifecycle callbacks are still registered below.
        try {
            AdjustConfig adjustConfig = new AdjustConfig(application,
                    Constants.ADJUST_APP_TOKEN,
                    AdjustConfig.ENVIRONMENT_PRODUCTION);

            // The listener and the poll share getAttributionData, which returns early once
            // trackerName is set, so attribution is reported at most once per instance.
            adjustConfig.setOnAttributionChangedListener(this::getAttributionData);

            Adjust.initSdk(adjustConfig);
        } catch (Exception e) {
        }

        this.application = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Runs on the main thread when called from the poll, and on whatever thread the SDK uses when
     * called from the listener.
     */
    private void getAttributionData(AdjustAttribution attribution) {

        if (!TextUtils.isEmpty(trackerName)) {
            return;
        }

        // Attribution not available yet, ask again later
        if (attribution == null) {
            // Keeps retrying every 5000 ms until a non-null attribution arrives or trackerName
            // gets set.
            handler.postDelayed(() -> Adjust.getAttribution(this::getAttributionData), 5000);
            return;
        }

        Bundle bundle = new Bundle();
        // Null or empty fields become "", so the bundle never holds a null string.
        bundle.putString("network", !TextUtils.isEmpty(attribution.network) ? attribution.network : "");
        bundle.putString("campaign", !TextUtils.isEmpty(attribution.campaign) ? attribution.campaign : "");
        bundle.putString("trackerToken", !TextUtils.isEmpty(attribution.trackerToken) ? attribution.trackerToken : "");
        bundle.putString("trackerName", !TextUtils.isEmpty(attribution.trackerName) ? attribution.trackerName : "");
        bundle.putString("adgroup", !TextUtils.isEmpty(attribution.adgroup) ? attribution.adgroup : "");
        bundle.putString("creative", !TextUtils.isEmpty(attribution.creative) ? attribution.creative : "");

        FirebaseManager.trackEvent("adjust_attribution", bundle);

        if (!TextUtils.isEmpty(attribution.campaign)) {
            // The match is case-sensitive: a campaign "Spring_IAP" sends both events, while
            // "spring_iap" sends only adjust_attribution.
            if (attribution.campaign.contains("IAP")) {
                FirebaseManager.trackEvent("iap_attribution", bundle);
            }
        }

        // Storing "Empty" rather than "" keeps the isEmpty checks false, so neither this run nor a
        // later launch polls again.
        if (TextUtils.isEmpty(attribution.network)) {
            trackerName = "Empty";
        } else {
            trackerName = attribution.network;
        }
        // apply() writes asynchronously; the in-memory field is already updated for
        // getTrackerName.
        preferences.edit().putString("adjust_tracker_name", trackerName).apply();
    }

    private GameEventsCallback gameEventsCallback;

    /**
     * The callback is checked when sendEvent is called and invoked later on the main thread; the
     * two overloads differ only in the payload type passed on.
     */
    public void sendEvent(String token, Bundle extras) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(token, extras));
        }
    }

    public void sendEvent(String token, String data) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(token, data));
        }
    }

    private void _trackEvent(String eventToken, HashMap<String, String> parameters) {
        final AdjustEvent event = new AdjustEvent(eventToken);

        // Each entry is added both as a partner parameter and as a callback parameter; an empty
        // map yields an event with no parameters, and a null map throws inside the posted
        // runnable.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            event.addPartnerParameter(parameter.getKey(), parameter.getValue());
            event.addCallbackParameter(parameter.getKey(), parameter.getValue());
        }

        Adjust.trackEvent(event);
    }

    private void _trackRevenueEvent(String eventToken, double amount, String currency) {
        final AdjustEvent event = new AdjustEvent(eventToken);

        // The same token carries the revenue pair, so each call records one event with amount and
        // currency.
        event.setRevenue(amount, currency);

        Adjust.trackEvent(event);
    }

    private void _trackAdRevenue(AdjustAdRevenue adRevenue) {
        Adjust.trackAdRevenue(adRevenue);
    }

    private void _setPushToken(String pushToken, Context context) {
        Adjust.setPushToken(pushToken, context);
    }
}
