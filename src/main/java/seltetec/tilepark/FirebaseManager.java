/*
 * Wraps Firebase setup and reporting for one activity behind a static singleton. init builds the
 * instance, and its constructor creates a main-thread Handler on the UI thread and posts setup to
 * it. Setup starts Analytics, Firestore and Remote Config with local defaults, then asynchronously
 * stores the installation ID and the messaging token and fetches config values. Fetched values are
 * pushed into the ad waterfall, a bidding unit field and, as a JSON event, to the game callback,
 * after which an in-app update may be offered. Static trackEvent and addData, and every callback
 * event, go through the same Handler, so they run on the main thread in posting order.
 */
package seltetec.tilepark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import seltetec.ads.MaxInter;
import seltetec.ads.WaterfallManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {

    /**
     * Remote Config keys. Each one gets a local default in init, so reads return 0, an empty
     * string or "{}" until a fetch activates server values.
     */
    public static final String PARAM_WF_INTER_ADMOB = "gplay_inter_admob";
    public static final String PARAM_WF_INTER_DT = "gplay_inter_dt";
    public static final String PARAM_WF_INTER_INMOBI = "gplay_inter_inmobi";
    public static final String PARAM_WF_INTER_LIFTOFF = "gplay_inter_liftoff";
    public static final String PARAM_WF_BANNER_ADMOB = "gplay_banner_admob";
    public static final String PARAM_WF_INTER_GAM = "gplay_inter_gam";
    public static final String PARAM_WF_MREC_ADMOB = "gplay_mrec_admob";
    public static final String PARAM_WF_RV_ADMOB = "gplay_rv_admob";
    public static final String PARAM_WF_RV_GAM = "gplay_rv_gam";
    public static final String PARAM_BIDDING_INTER_ADMOB = "bidding_inter_admob";
    public static final String PARAM_APP_UPDATE_VERSION = "gplay_app_update_ver";
    public static final String PARAM_MORE_APPS_SET = "more_apps_set_v15";

    public static final String PARAM_IAP_PREMIUM = "iap_premium";
    public static final String PARAM_RESTORE_PROGRESS = "restore_progress";
    public static final String PARAM_LEVEL_COMPLETE_COLLECT = "lvl_complete_collect_v13";

    public static final String PARAM_DIFFICULTY_FLOW = "diff_flow";

    /**
     * Held weakly so the static singleton does not keep a finished activity alive; getActivity
     * clears it once the activity is gone.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Stays null until the constructor's UI-thread runnable sets it, and _destroy sets it back to
     * null; run drops work while it is null.
     */
    private Handler handler = null;
    /**
     * Shared instance; getInstance resets it to null when its activity has been destroyed, so init
     * can then build a new one.
     */
    protected static FirebaseManager s_FirebaseManager = null;

    private final GameEventsCallback gameEventsCallback;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseFirestore mFirebaseFirestore;

    /**
     * Empty until the installation ID task succeeds, so rows added before that carry an empty
     * firebase_id.
     */
    private String mFirebaseInstanceID = "";
    private String pushToken = "";

    //Static methods
    public static void init(Activity activity, GameEventsCallback callback)
    {
        // A second call is ignored while an instance exists, even with a different activity or
        // callback.
        if(s_FirebaseManager == null)
            s_FirebaseManager = new FirebaseManager(activity, callback);
    }

    public static FirebaseManager getInstance() {
        // Callers get null rather than an instance bound to a destroyed activity.
        if (s_FirebaseManager != null && s_FirebaseManager.isActivityDestroyed()) {
            s_FirebaseManager = null;
        }
        return s_FirebaseManager;
    }

    public static void destroy()
    {
        if(s_FirebaseManager != null)
        {
            s_FirebaseManager._destroy();
        }
    }

    public static void trackEvent(final String eventKey, final Bundle data)
    {
        if(s_FirebaseManager != null)
        {
            // The instance is captured once so the posted lambda uses the same object even if the
            // singleton is reset before it runs.
            final FirebaseManager manager = s_FirebaseManager;
            // The event is posted behind init, which was queued first, so Analytics is set up
            // before logEvent runs; calls made before the handler exists are dropped.
            manager.run(() -> manager._trackEvent(eventKey, data));
        }
    }

    public static void addData(final String collection, final String data)
    {
        if(s_FirebaseManager != null)
        {
            final FirebaseManager manager = s_FirebaseManager;
            manager.run(() -> manager._addData(collection, data));
        }
    }

    //Utils
    private Activity getActivity()
    {
        // The reference is cleared both when the activity was collected and when it is destroyed,
        // so once this returns null it keeps returning null.
        Activity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            activityRef.clear();
            return null;
        }
        return activity;
    }

    public boolean isActivityDestroyed() {
        return getActivity() == null;
    }
    
    private void run(Runnable runnable)
    {
        // Work posted before the handler is created or after destroy is skipped, not queued for
        // later.
        if(handler != null)
            handler.post(runnable);
    }

    //Core
    public FirebaseManager(Activity activity, GameEventsCallback callback) {
        activityRef = new WeakReference<>(activity);
        gameEventsCallback = callback;

        // The Handler is created inside a UI-thread runnable and init is posted from there, so
        // init runs on the main looper one message after the handler appears.
        activity.runOnUiThread(() -> {
            handler = new Handler(Looper.getMainLooper());
            run(this::init);
        });
    }

    private void init()
    {
        Activity activity = getActivity();
        // Without a live activity, setup is skipped and the Firebase fields stay null.
        if (activity == null) return;
        
        //Firebase init
        FirebaseApp.initializeApp(activity);

        //Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Failures in Firestore or Remote Config setup are swallowed so the ID and token requests
        // below still start.
        try {
            //Firestore
            mFirebaseFirestore = FirebaseFirestore.getInstance();
            //Remote config
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(300)
                .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            //Build LOCAL remote config default values
            Map<String, Object> defaultValues = new HashMap<>();
            defaultValues.put(PARAM_IAP_PREMIUM, 0);
            defaultValues.put(PARAM_DIFFICULTY_FLOW, 0);
            defaultValues.put(PARAM_RESTORE_PROGRESS, "{}");
            defaultValues.put(PARAM_APP_UPDATE_VERSION, 0);
            defaultValues.put(PARAM_LEVEL_COMPLETE_COLLECT, "");
            defaultValues.put(PARAM_MORE_APPS_SET, 0);
            defaultValues.put(PARAM_WF_INTER_DT, "");
            defaultValues.put(PARAM_WF_INTER_GAM, "");
            defaultValues.put(PARAM_WF_INTER_INMOBI, "");
            defaultValues.put(PARAM_WF_INTER_LIFTOFF, "");
            defaultValues.put(PARAM_WF_INTER_ADMOB, "");
            defaultValues.put(PARAM_WF_BANNER_ADMOB, "");
            defaultValues.put(PARAM_WF_MREC_ADMOB, "");
            defaultValues.put(PARAM_WF_RV_ADMOB, "");
            defaultValues.put(PARAM_WF_RV_GAM, "");
            defaultValues.put(PARAM_BIDDING_INTER_ADMOB, "");

            // getLong and getString return these values for any of these keys the server has not
            // supplied.
            mFirebaseRemoteConfig.setDefaultsAsync(defaultValues);

        } catch (Exception ignore){}

        //Firebase unique ID
        FirebaseInstallations.getInstance().getId().addOnCompleteListener((task) -> {
            // The ID also tags Crashlytics reports and is copied into the Firestore rows written
            // by _addData.
            if (task.isSuccessful()) {
                mFirebaseInstanceID = task.getResult();
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setUserId(mFirebaseInstanceID);
            }
        });

        //Update FCM TOKEN
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                pushToken = task.getResult();
                // Only a non-empty token is forwarded to the game as push_token_available.
                if(!TextUtils.isEmpty(pushToken)) {
                    sendEvent("push_token_available", pushToken);
                }
            }
        });

        //Get Firebase remote config values
        fetchRemoteConfig(activity);
    }

    private void fetchRemoteConfig(Activity activity)
    {
        // The listener is registered with the activity, so it is delivered on the main thread and
        // removed if the activity stops first.
        mFirebaseRemoteConfig.fetchAndActivate().
        addOnCompleteListener(activity, task -> {
            // A failed fetch leaves the ad units unset and sends no remote_config event.
            if (!task.isSuccessful()) return;
            if(isActivityDestroyed()) return;
            // Any exception abandons the rest of this block, so a failure in the ad setup also
            // skips the game event and the update check.
            try {
                //Set inter ad units
                WaterfallManager.SetInterAdUnits(mFirebaseRemoteConfig.getString(PARAM_WF_INTER_DT),
                        mFirebaseRemoteConfig.getString(PARAM_WF_INTER_INMOBI),
                        mFirebaseRemoteConfig.getString(PARAM_WF_INTER_LIFTOFF),
                        mFirebaseRemoteConfig.getString(PARAM_WF_INTER_GAM),
                        mFirebaseRemoteConfig.getString(PARAM_WF_INTER_ADMOB));
                
                //Set mrec ad units
                WaterfallManager.SetMrecAdmobUnits(mFirebaseRemoteConfig.getString(PARAM_WF_MREC_ADMOB));

                //Set banner ad units
                WaterfallManager.SetBannerUnits(mFirebaseRemoteConfig.getString(PARAM_WF_BANNER_ADMOB));

                //set rewarded video ad units
                WaterfallManager.SetRvAdUnits(mFirebaseRemoteConfig.getString(PARAM_WF_RV_GAM),
                        mFirebaseRemoteConfig.getString(PARAM_WF_RV_ADMOB));

                //set max ad inter admob unit
                MaxInter.ADMOB_ADUNIT_ID = mFirebaseRemoteConfig.getString(PARAM_BIDDING_INTER_ADMOB);

                // Only five values go to the game; with defaults alone the payload holds
                // iap_premium 0, diff_flow 0, restore_progress "{}", an empty
                // lvl_complete_collect_v13 and more_apps_set_v15 0.
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(PARAM_IAP_PREMIUM, mFirebaseRemoteConfig.getLong(PARAM_IAP_PREMIUM));
                jsonObject.put(PARAM_DIFFICULTY_FLOW, mFirebaseRemoteConfig.getLong(PARAM_DIFFICULTY_FLOW));
                jsonObject.put(PARAM_RESTORE_PROGRESS, mFirebaseRemoteConfig.getString(PARAM_RESTORE_PROGRESS));
                jsonObject.put(PARAM_LEVEL_COMPLETE_COLLECT, mFirebaseRemoteConfig.getString(PARAM_LEVEL_COMPLETE_COLLECT));
                jsonObject.put(PARAM_MORE_APPS_SET, mFirebaseRemoteConfig.getLong(PARAM_MORE_APPS_SET));
                
                sendEvent("remote_config", jsonObject.toString());

                long updateVersion = mFirebaseRemoteConfig.getLong(PARAM_APP_UPDATE_VERSION);
                // Posted rather than called directly, so the update check runs as its own
                // main-thread message after this listener returns.
                run(() -> checkForAppUpdate(updateVersion));
            }
            catch (Exception ignore){}
        });
    }

    /**
     * Pending posts are removed and the handler is set to null, so later static calls become
     * no-ops until a new instance is created.
     */
    private void _destroy() {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (activityRef != null) {
            activityRef.clear();
        }

        // Resetting the singleton lets init build a fresh instance for the next activity.
        s_FirebaseManager = null;
    }

    private void _trackEvent(String eventKey, Bundle data)
    {
        firebaseAnalytics.logEvent(eventKey, data);
    }

    /**
     * Parses data as a JSON object, adds the ID and time, and sends a fire-and-forget Firestore
     * add with empty listeners; invalid JSON or any other exception drops the row without notice.
     */
    private void _addData(String collection, String data) {
        try {
            JSONObject json = new JSONObject(data);

            // Whole seconds since the epoch; integer division truncates, e.g. 12345678 ms becomes
            // 12345.
            Long timeStamp = System.currentTimeMillis()/1000;
            // Convert JSONObject to Map
            Map<String, Object> dataMap = jsonToMap(json);
            // Added after conversion, so these two keys overwrite any same-named keys in the
            // caller's JSON.
            dataMap.put("firebase_id", mFirebaseInstanceID);
            dataMap.put("time_stamp", timeStamp);
            // Add data to Firestore
            mFirebaseFirestore.collection(collection)
            .add(dataMap)
            .addOnSuccessListener(documentReference -> {
            })
            .addOnFailureListener(e -> {
            });

        } catch (Exception ignore) {
        }
    }

    // Helper method to convert JSONObject to a Map
    private Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();

        // Only top-level scalar values survive, e.g. {"lvl":3,"tags":["a"],"meta":{}} yields a map
        // holding just lvl.
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            // Nested JSONObject and JSONArray values are skipped
            if (value instanceof JSONArray || value instanceof JSONObject) {
                continue;
            }

            map.put(key, value);
        }
        return map;
    }

    /**
     * Offers an immediate update at most once per remote version. For example, config 42 with
     * VERSION_CODE 40 and stored token 0 proceeds; once the flow starts, the token becomes 42, so
     * later fetches of 42 stop at the token check, while a later 43 prompts again.
     */
    public void checkForAppUpdate(long check_version)
    {
        // Zero, the local default, and negative values mean no update is requested.
        if(check_version <= 0) return;
        // A version no newer than this build never triggers a prompt.
        if(check_version <= BuildConfig.VERSION_CODE) return;

        Activity activity = getActivity();
        if (activity == null) return;

        // getPreferences uses a file private to this activity class, so the token is kept apart
        // from other activities' preferences.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        long version_token = preferences.getLong("app_update_version_token", 0);
        if(version_token == check_version)
            return;

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only an update that Play reports as available and allowed as IMMEDIATE is started; other
        // results, or a failed info task, do nothing.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    run(() -> {
                        try {
                            // The activity is read again because it may have been destroyed while
                            // Play was answering.
                            Activity uiActivity = getActivity();
                            if (uiActivity != null) {
                                appUpdateManager.startUpdateFlow(
                                        appUpdateInfo,
                                        uiActivity,
                                        AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
                                );

                                // The token is saved only after startUpdateFlow returned without
                                // throwing, so a failed start is tried again on the next fetch.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong("app_update_version_token", check_version);
                                editor.apply();

                                sendEvent("app_update_shown", "");
                            }
                        } catch (Exception ignore) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Both overloads post to the handler, so the game callback runs on the main thread; nothing is
     * sent when no callback was given.
     */
    public void sendEvent(final String eventName, Bundle args) {
        if(gameEventsCallback != null) run(() -> gameEventsCallback.onNewGameEvent(eventName, args));
    }

    public void sendEvent(final String eventName, String value) {
        if(gameEventsCallback != null)
            run(() -> gameEventsCallback.onNewGameEvent(eventName, value));
    }
}
