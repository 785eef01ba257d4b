/*
 * An abstract game activity loads the native library, gives main-thread run and runDelayed helpers
 * and alert dialogs, and declares the ads, rating, store and purchase hooks that subclasses
 * implement. Its handler is created only for the task-root instance, so on any other instance
 * every posted action is dropped. Game analytics enter through trackEvent: after 300 ms it queues
 * the event while FirebaseManager has no instance; otherwise it forwards matching names to Adjust
 * through trackAdjustEvent, converts the JSON payload to a Bundle for Firebase, and calls
 * newRateApp on level_5_completed. trackPendingEvents replays the queue.
 */
package seltetec.tilepark;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import dev.axmol.lib.AxmolActivity;
import dev.axmol.lib.SharedLoader;

import seltetec.ads.AdsManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseGameActivity extends AxmolActivity {
    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // instance is created.
        SharedLoader.load();
    }

    /**
     * Uses the network's country, not the SIM or locale; e.g. "us" returns "US", while null, empty
     * or any value not two characters long returns "".
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String networkCountry = tm.getNetworkCountryIso();
        if (!TextUtils.isEmpty(networkCountry) && networkCountry.length() == 2) {
            return networkCountry.toUpperCase(Locale.US);
        }
        return "";
    }

    protected Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // A non-root instance returns here with handler still null, so run, runDelayed, alert and
        // trackEvent do nothing on it.
        if (!isTaskRoot()) {
            return;
        }

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null runnable or a missing handler makes this a no-op.
     */
    public void run(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

    public void runDelayed(Runnable runnable, long time) {
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling all posts also drops delayed trackEvent runnables, and nulling the handler
        // makes later run calls no-ops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    public void alert(String message) {
        // Posted to the main thread; any exception while building or showing the dialog is
        // swallowed.
        run(() -> {
            try {
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } catch (Exception e) {
            }
        });
    }

    /**
     * The four values are passed to the subclass unchanged.
     */
    public abstract void initAds(int level, int sessions, boolean isSoundEnabled, boolean isTopBannerAAEnabled);

    public abstract void rateApp();

    public abstract void newRateApp();

    public abstract void moreApps();

    public abstract String getLocalizedPrice();

    public abstract void startPurchase(String productId);

    public abstract void restorePurchase();

    public abstract void acknowledgePurchase(String token, String productId, boolean skip);

    public abstract void requestNotificationPermission();


    /**
     * Pairs of event name and JSON string, kept in arrival order; entries are appended only inside
     * trackEvent's posted runnable.
     */
    protected List<Map.Entry<String, String>> pendingEventsList = new ArrayList<>();

    /**
     * Each entry goes back through trackEvent, which only posts a runnable, so clearing right
     * after cannot lose events: any that still find no Firebase instance are re-added later, when
     * those runnables run.
     */
    protected void trackPendingEvents() {
        for (Map.Entry<String, String> pendingEvent : pendingEventsList) {
            trackEvent(pendingEvent.getKey(), pendingEvent.getValue());
        }
        pendingEventsList.clear();
    }

    public void trackEvent(String firebaseEvent, String json) {
        // Each event waits 300 ms on the main thread; without a handler, e.g. on a non-root
        // instance, it is dropped.
        runDelayed(() -> {
            // Events that fire after the activity is destroyed are neither queued nor sent.
            if (!isDestroyed()) {
                // Firebase not ready yet, keep the event for later
                if (FirebaseManager.getInstance() == null) {
                    pendingEventsList.add(new AbstractMap.SimpleEntry<>(firebaseEvent, json));
                    return;
                }

                // Adjust mapping runs before the JSON is parsed, so a milestone still reaches
                // Adjust even when its payload is malformed.
                trackAdjustEvent(firebaseEvent, json);

                // The comparison ignores case, so "LEVEL_5_COMPLETED" also triggers the rating
                // prompt.
                if (firebaseEvent.equalsIgnoreCase("level_5_completed")) {
                    newRateApp();
                }

                if (TextUtils.isEmpty(json)) {
                    // A null or empty payload sends the Firebase event with a null bundle.
                    FirebaseManager.trackEvent(firebaseEvent, null);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Iterator<String> keys = jsonObject.keys();
                    Bundle bundle = new Bundle();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        // Values are copied according to their runtime class:
                        // {"level":12,"mode":"easy","score":1.5,"win":true} gives an int, a
                        // string, a double and a boolean; numbers too large for an int are parsed
                        // as Long, and those, nested objects, arrays and JSON nulls are skipped.
                        Class<?> cls = jsonObject.get(key).getClass();
                        if (cls == String.class) {
                            bundle.putString(key, jsonObject.getString(key));
                        } else if (cls == Integer.class) {
                            bundle.putInt(key, jsonObject.getInt(key));
                        } else if (cls == Double.class) {
                            bundle.putDouble(key, jsonObject.getDouble(key));
                        } else if (cls == Boolean.class) {
                            bundle.putBoolean(key, jsonObject.getBoolean(key));
                        }
                    }

                    // Malformed JSON throws before this call and is caught, so Firebase gets
                    // nothing for that event.
                    FirebaseManager.trackEvent(firebaseEvent, bundle);

                } catch (Exception ignored) {
                }
            }
        }, 300);
    }

    /**
     * Event names map to fixed Adjust tokens, compared ignoring case; a name with no match leaves
     * the token empty, and nothing is sent.
     */
    public void trackAdjustEvent(String firebaseEvent, String json) {
        run(() -> {
            try {
                String adjustEventToken = "";

                if (firebaseEvent.equalsIgnoreCase("level_10_completed")) {
                    adjustEventToken = "j0u1sf";
                } else if (firebaseEvent.equalsIgnoreCase("level_25_completed")) {
                    adjustEventToken = "g317x2";
                } else if (firebaseEvent.equalsIgnoreCase("level_50_completed")) {
                    adjustEventToken = "nauycr";
                } else if (firebaseEvent.equalsIgnoreCase("level_75_completed")) {
                    adjustEventToken = "1d4rwa";
                } else if (firebaseEvent.equalsIgnoreCase("level_100_completed")) {
                    adjustEventToken = "tiqutg";
                } else if (firebaseEvent.equalsIgnoreCase("level_150_completed")) {
                    adjustEventToken = "ri05vx";
                } else if (firebaseEvent.equalsIgnoreCase("level_200_completed")) {
                    adjustEventToken = "iu6kb0";
                } else if (firebaseEvent.equalsIgnoreCase("level_300_completed")) {
                    adjustEventToken = "e634i7";
                } else if (firebaseEvent.equalsIgnoreCase("level_400_completed")) {
                    adjustEventToken = "m9b4gl";
                } else if (firebaseEvent.equalsIgnoreCase("level_500_completed")) {
                    adjustEventToken = "l9u7ga";
                } else if (firebaseEvent.equalsIgnoreCase("level_750_completed")) {
                    adjustEventToken = "1e9q34";
                } else if (firebaseEvent.equalsIgnoreCase("level_1000_completed")) {
                    adjustEventToken = "4d0m8l";
                } else if (firebaseEvent.equalsIgnoreCase("level_1500_completed")) {
                    adjustEventToken = "n7g1ca";
                } else if (firebaseEvent.equalsIgnoreCase("level_2000_completed")) {
                    adjustEventToken = "i6r5zj";
                } else if (firebaseEvent.equalsIgnoreCase("fs_ad_view_20")) {
                    adjustEventToken = "occby5";
                } else if (firebaseEvent.equalsIgnoreCase("fs_ad_view_30")) {
                    adjustEventToken = "530vdd";
                } else if (firebaseEvent.equalsIgnoreCase("fs_ad_view_40")) {
                    adjustEventToken = "itj853";
                } else if (firebaseEvent.equalsIgnoreCase("fs_ad_view_50")) {
                    adjustEventToken = "of0m36";
                } else if (firebaseEvent.equalsIgnoreCase("level_completed")) {
                    // Only every fifth level counts: {"level":15} selects the token, {"level":16}
                    // does not; a payload without "level" throws, which is caught, and nothing is
                    // sent.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getInt("level") % 5 == 0) {
                            adjustEventToken = "jq9jl4";
                        }
                    }
                } else if (firebaseEvent.equalsIgnoreCase("interstitial_ad_view")) {
                    // The count is read when the runnable runs, so it fires at counts 0, 5, 10 and
                    // so on; the rewarded branch below works the same way.
                    if (AdsManager.getInterCount() % 5 == 0) {
                        adjustEventToken = "645iu9";
                    }
                } else if (firebaseEvent.equalsIgnoreCase("rewarded_ad_view")) {
                    if (AdsManager.getRvCount() % 5 == 0) {
                        adjustEventToken = "aznc1w";
                    }
                }

                if (!TextUtils.isEmpty(adjustEventToken)) {
                    // Milestone events carry no parameters, and AdjustManager posts the call again
                    // onto its own handler.
                    AdjustManager.trackEvent(adjustEventToken, new LinkedHashMap<>());
                }
            } catch (Exception e) {
            }
        });
    }
}
