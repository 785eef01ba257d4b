/*
 * Hosts the game on Android and connects its requests to ad, analytics, attribution, review and
 * permission services. The game side calls initAds, rateApp, newRateApp and similar methods, most
 * of which wrap their work in run. The ad SDK reports back through onNewAdEvent, which turns each
 * event into Firebase or Adjust tracking or into a call to the engine on its GL thread. Once the
 * ad SDK reports a successful start, Firebase is set up and pending events are flushed two seconds
 * later. Lifecycle hooks pause, resume and tear down the ad, Firebase and Adjust managers.
 */
package seltetec.tilepark;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustDeeplink;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import dev.axmol.lib.AxmolEngine;

import seltetec.ads.AdsManager;
import seltetec.ads.AdsManagerCallback;
import seltetec.ads.AdsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlatformActivity extends BillingActivity implements AdsManagerCallback, GameEventsCallback {
    /**
     * Set on the first initSdks call, so the ad SDK is started at most once per activity instance,
     * even if initAds is called again.
     */
    private final AtomicBoolean isSdksInitializeCalled = new AtomicBoolean(false);
    /**
     * -1 marks values that initAds has not yet supplied; they are read only when the ad config is
     * built.
     */
    private int lvl = -1;
    private int sessionCount = -1;
    private boolean sound = true, topBanner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Game starts Adjust once per process; a previous activity's onDestroy may have torn it down.
        AdjustManager.init(getApplication());
        // Registers this activity to receive game events such as push tokens and remote config
        // through onNewGameEvent.
        AdjustManager.registerGameEventsCallback(this);
        // The launch intent's URI goes to Adjust so a deep link that opened the app is attributed;
        // onNewIntent does the same for links that arrive while the activity already exists.
        Uri data = getIntent().getData();
        AdjustDeeplink adjustDeeplink = new AdjustDeeplink(data);
        Adjust.processDeeplink(adjustDeeplink, getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        AdjustDeeplink adjustDeeplink = new AdjustDeeplink(data);
        Adjust.processDeeplink(adjustDeeplink, getApplicationContext());
    }

    @Override
    public void initAds(int level, int sessions, boolean isSoundEnabled, boolean isTopBannerAAEnabled) {
        // The values are stored before initSdks is scheduled because initSdks reads them from
        // these fields. A second call overwrites them, but they are not used, since the SDK start
        // has already happened.
        lvl = level;
        sessionCount = sessions;
        sound = isSoundEnabled;
        topBanner = isTopBannerAAEnabled;
        run(this::initSdks);
    }

    private void initSdks() {
        // getAndSet flips the flag even when the activity is already destroyed, so a skipped start
        // is never retried.
        if (!isSdksInitializeCalled.getAndSet(true) && !isDestroyed()) {
            Map<String, Object> config = new HashMap<>();
            config.put("max_testing", 0);
            config.put("inter_reload_delay", 10);
            config.put("level", lvl);
            config.put("session", sessionCount);
            // Booleans go into the ad config as 1 or 0: sound off gives muted 1, and sound on
            // gives muted 0.
            config.put("muted", !sound ? 1 : 0);
            config.put("top_banner", topBanner ? 1 : 0);
            AdsManager.init(this, config, this);
        }
    }

    @Override
    protected void onResume() {
        // Ads are resumed before the activity's own resume, and in onPause they are paused before
        // its own pause.
        AdsManager.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        AdsManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ads, Firebase and Adjust are torn down before the superclass finishes destroying the
        // activity, so a later instance's onCreate has to bring Adjust back.
        AdsManager.destroy();
        FirebaseManager.destroy();
        AdjustManager.destroy();
        super.onDestroy();
    }

    @Override
    public void rateApp() {
        // Opens the store page for this app's own package id through a market URI.
        run(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))));
    }

    @Override
    public void moreApps() {
        run(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MORE_APPS_GPLAY))));
    }

    @Override
    public void onNewAdEvent(String event, Bundle info) {
        // Events that arrive after destruction, or with a null or empty name, are dropped; names
        // not listed below fall through the switch and do nothing.
        if (!isDestroyed() && !TextUtils.isEmpty(event)) {
            switch (event) {
                // The reward is delivered to the engine on its GL thread rather than on the thread
                // that reported the ad event.
                case "rv_earned" -> AxmolEngine.runOnGLThread(JNIHelper::handleWatchVideoCompleted);
                case "interstitial_ad_view", "rewarded_ad_view", "wf_inter_load_failed", "wf_inter_load_started", "wf_mrec_load_started", "wf_mrec_load_failed", "wf_rv_load_started", "wf_rv_load_failed" ->
                        trackEvent(event, null);
                case "rv_not_ready" -> {
                    // The notice is shown only when the device is offline; if the rewarded ad is
                    // simply not loaded while online, nothing is shown.
                    if (!AdsUtils.isNetworkAvailable(this))
                        alert(info.getString("msg"));
                }
                case "sdk_initialize_success" -> {
                    // Firebase starts only after the ad SDK reports success. Pending events are
                    // flushed 2000 ms later, and the isDestroyed check prevents a flush after the
                    // activity has gone.
                    FirebaseManager.init(this, this);
                    runDelayed(() -> {
                        if (!isDestroyed())
                            trackPendingEvents();
                    }, 2000);
                }
                case "wf_inter_impression", "wf_rv_impression", "wf_mrec_impression",
                        "wf_banner_impression" -> {
                    Bundle params = new Bundle();
                    // Revenue from the ad info is reported in USD as the event value, under the ad
                    // event's own name.
                    params.putDouble(FirebaseAnalytics.Param.VALUE, info.getDouble("revenue"));
                    params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                    FirebaseManager.trackEvent(event, params);
                }
                case "wf_rv_load_success", "wf_inter_load_success", "wf_mrec_load_success" -> {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.AD_SOURCE, info.getString("network"));
                    FirebaseManager.trackEvent(event, params);
                }
                // Each full-screen impression is reported three ways: a Firebase ad_impression
                // with network and format, a fullscreen_ad_view event with its value, and an
                // Adjust ad revenue record. The inner blocks only scope each params bundle.
                case "fs_ad_view_1x" -> {
                    {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
                        params.putString(FirebaseAnalytics.Param.AD_SOURCE, info.getString("network"));
                        params.putString(FirebaseAnalytics.Param.AD_FORMAT, info.getString("format"));
                        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, info.getString("format"));
                        params.putDouble(FirebaseAnalytics.Param.VALUE, info.getDouble("revenue"));
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        FirebaseManager.trackEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                    }
                    {
                        Bundle params = new Bundle();
                        params.putDouble(FirebaseAnalytics.Param.VALUE, info.getDouble("revenue"));
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        FirebaseManager.trackEvent("fullscreen_ad_view", params);
                    }
                    {
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                        adjustAdRevenue.setRevenue(info.getDouble("revenue"), "USD");
                        adjustAdRevenue.setAdRevenueNetwork(info.getString("network"));
                        adjustAdRevenue.setAdRevenueUnit(info.getString("format"));
                        AdjustManager.trackAdRevenue(adjustAdRevenue);
                    }
                    // Milestones fire only on exact counts: a count of 20 sends fs_ad_view_20,
                    // while 25 or 60 sends no milestone. A missing count reads as 0 and also sends
                    // none.
                    int count = info.getInt("count");
                    if (count == 20)
                        trackAdjustEvent("fs_ad_view_20", "");
                    else if (count == 30)
                        trackAdjustEvent("fs_ad_view_30", "");
                    else if (count == 40)
                        trackAdjustEvent("fs_ad_view_40", "");
                    else if (count == 50)
                        trackAdjustEvent("fs_ad_view_50", "");
                }
                case "fs_ad_view_2x" -> {
                    Bundle params = new Bundle();
                    params.putDouble(FirebaseAnalytics.Param.VALUE, info.getDouble("revenue"));
                    params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                    FirebaseManager.trackEvent("fs_ad_view_2x", params);
                }
            }
        }
    }

    @Override
    public void newRateApp() {
        run(() -> {
            // The review info request completes asynchronously, and its result is handled back on
            // the UI thread.
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> runOnUiThread(() -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(PlatformActivity.this, reviewInfo);
                    // Logged when the launched flow's task completes, whatever its outcome, so it
                    // marks that the flow finished rather than that a rating was given.
                    flow.addOnCompleteListener(task2 -> FirebaseManager.trackEvent("gplay_rate_successful", null));
                } else
                    FirebaseManager.trackEvent("gplay_rate_fail", null);
            }));
        });
    }

    @Override
    public void onNewGameEvent(String event, Bundle info) {
    }

    @Override
    public void onNewGameEvent(String event, String value) {
        // Events after destruction are ignored. Push tokens go to Adjust, and remote config is
        // handed to the engine on its GL thread.
        if (!isDestroyed()) {
            switch (event) {
                case "push_token_available" -> Adjust.setPushToken(value, this);
                case "app_update_shown" -> trackEvent("gplay_app_update_shown", "");
                case "remote_config" -> AxmolEngine.runOnGLThread(() -> JNIHelper.handleRemoteConfig(value));
            }
        }
    }

    @Override
    public void requestNotificationPermission() {
        run(() -> {
            // Asks only when the permission is currently denied; request code 1 ties this request
            // to the check in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is tracked as denied, the
        // same as an explicit refusal.
        if (requestCode == 1)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                trackEvent("notification_permission_granted", null);
            else
                trackEvent("notification_permission_denied", null);
    }
}
