/*
 * Ad and view calls from the game are posted through onMain to the single instance's main-looper
 * handler, so they run in order on the UI thread. The constructor sets up the MAX SDK from the
 * config map and starts its initialization. onMaxInitialized then starts the waterfall, loads the
 * interstitial and the rewarded ad, and creates the two Slot views. Each MAX load hands its
 * revenue, scaled to eCPM, to WaterfallManager. Impressions from MAX and from the waterfall both
 * go through countFullscreenView, which keeps a persisted count and the last revenue, then posts
 * events to the callback.
 */
package seltetec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Singleton over MAX, the mediation for every format; WaterfallManager adds direct units that must beat
 * MAX's price. Static entry points do nothing, or return false, 0 or "", until init() has run; the
 * ones that touch ads or views run on the main looper.
 */
public class AdsManager {
    /**
     * MAX ad unit ids: Slot.create picks the banner or MREC id by isMrec, MaxInter gets the
     * interstitial id and onMaxInitialized the rewarded one.
     */
    private static final String MAX_INTER_UNIT = "YOUR_MAX_INTER_UNIT", MAX_RV_UNIT = "YOUR_MAX_RV_UNIT",
            MAX_BANNER_UNIT = "YOUR_MAX_BANNER_UNIT", MAX_MREC_UNIT = "YOUR_MAX_MREC_UNIT";
    /**
     * The revenue is stored as the raw long bits of a double, because SharedPreferences has no
     * double type.
     */
    private static final String PREF_FS_COUNT = "fs_ad_view_count", PREF_FS_REVENUE = "fs_ad_view_last_revenue";

    /**
     * Set by init and cleared by destroy. onMaxInitialized compares itself against it to drop an
     * answer meant for a replaced instance.
     */
    protected static AdsManager s_AdsManager;
    /**
     * Static, so a value set before init or before a destroy carries over to the next instance.
     */
    private static boolean s_AdsEnabled = true;
    /**
     * Process-wide counters that survive destroy and re-init, unlike the persisted count in
     * preferences.
     */
    private static int s_InterCount = 0, s_RvCount = 0;

    private final Activity activity;
    private final AdsManagerCallback callback;
    /**
     * All posted work and delayed reloads share this one queue, and _destroy empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk maxSdk;
    /**
     * Package-private because MaxInter reads it for its own reload. A missing inter_reload_delay
     * gives 0, which means an immediate reload. For example, 10 becomes 10000 ms.
     */
    final long reloadDelayMs;
    private final boolean topBanner;
    private final Slot banner = new Slot(false);
    private final Slot mrec = new Slot(true);
    /**
     * Null until MAX answers; countryCode and isAdmobAllowed depend on it.
     */
    private AppLovinSdkConfiguration maxConfig;
    private MaxInter inter;
    private MaxRewardedAd rvAd;
    /**
     * Per-impression revenue of the last loaded MAX rewarded ad. It is kept after that ad is
     * shown, so getRevenueRatioRI also checks isReady.
     */
    private double rvRevenue = 0;

    public static AdsManager getInstance() { return s_AdsManager; }

    // Creates the instance only once; later calls are ignored until destroy().
    public static void init(Activity activity, Map<String, Object> config, AdsManagerCallback callback) {
        // config must not be null, because the constructor reads it directly.
        if (s_AdsManager == null) s_AdsManager = new AdsManager(activity, config, callback);
    }

    public static void destroy() {
        if (s_AdsManager != null) {
            // The instance is torn down first, then the reference is cleared so the entry points
            // become no-ops and a late onMaxInitialized is ignored.
            s_AdsManager._destroy();
            s_AdsManager = null;
        }
    }

    public static void resume() { refresh(true); }
    public static void pause() { refresh(false); }

    private static void refresh(boolean running) {
        if (s_AdsManager != null) {
            // Forwards the activity's pause or resume to both slots, which pause AdMob views or
            // stop MAX auto refresh.
            s_AdsManager.banner.refresh(running);
            s_AdsManager.mrec.refresh(running);
        }
    }

    // Holds before init() too. Disabling hides banner and MREC and stops interstitials, not rewarded ads.
    public static void setAdsEnabled(boolean enabled) {
        s_AdsEnabled = enabled;
        // Only disabling acts here. Enabling again shows nothing until showBanner or showMrec is
        // called, because hide resets each slot's shown flag.
        if (!enabled) {
            onMain(mgr -> {
                mgr.banner.hide();
                mgr.mrec.hide();
            });
        }
    }

    public static void setMuted(boolean muted) {
        // Applied directly, not posted, so the setting takes effect at once.
        if (s_AdsManager != null) s_AdsManager.maxSdk.getSettings().setMuted(muted);
    }

    public static void showInter() { onMain(AdsManager::_showInter); }

    public static void showRewardedAd(String placement, String payload) {
        onMain(mgr -> mgr._showRewardedAd(placement, payload));
    }

    public static void showBanner() { onMain(mgr -> mgr.banner.show()); }
    public static void hideBanner() { onMain(mgr -> mgr.banner.hide()); }
    public static void showMrec() { onMain(mgr -> mgr.mrec.show()); }
    public static void hideMrec() { onMain(mgr -> mgr.mrec.hide()); }

    // adType is the AdFormat ordinal.
    public static boolean isAdReady(int adType) {
        // Read once into a local so every check below sees the same instance.
        AdsManager mgr = s_AdsManager;
        if (mgr == null) return false;
        // Only the interstitial is gated by s_AdsEnabled. Any adType other than the two ordinals
        // gives false.
        if (adType == AdCallbacks.AdFormat.INTER.ordinal())
            return s_AdsEnabled && (WaterfallManager.isInterReady() || (mgr.inter != null && mgr.inter.isReady()));
        return adType == AdCallbacks.AdFormat.RV.ordinal() && (WaterfallManager.isRvReady() || (mgr.rvAd != null && mgr.rvAd.isReady()));
    }

    // Revenue of the ready MAX rewarded ad over the interstitial's; 0 when either is unknown.
    public static float getRevenueRatioRI() {
        AdsManager mgr = s_AdsManager;
        // For example, a ready rewarded ad at 0.003 and an interstitial at 0.001 give 3.0.
        // MaxInter.s_Revenue may hold a waterfall unit's price instead of MAX's.
        if (mgr == null || mgr.rvAd == null || !mgr.rvAd.isReady() || mgr.rvRevenue <= 0 || MaxInter.s_Revenue <= 0) return 0;
        return (float) (mgr.rvRevenue / MaxInter.s_Revenue);
    }

    /**
     * Heights follow the density: at density 2, 50 dp is 100 px and 250 dp is 500 px. Both are 0
     * while ads are disabled.
     */
    public static int getBannerHeightPx(Activity activity) { return s_AdsEnabled ? dpToPx(activity, 50) : 0; }
    public static int getMrecAdHeight(Activity activity) { return s_AdsEnabled ? dpToPx(activity, 250) : 0; }

    public static String countryCode() {
        AdsManager mgr = s_AdsManager;
        // Gives "" until MAX has initialized.
        return mgr != null && mgr.maxConfig != null ? mgr.maxConfig.getCountryCode() : "";
    }

    // Impressions in this process; the fullscreen total across runs is getFsAdViewCount().
    public static int getInterCount() { return s_InterCount; }
    public static int getRvCount() { return s_RvCount; }

    private static void onMain(Consumer<AdsManager> action) {
        AdsManager mgr = s_AdsManager;
        // Actions still queued when _destroy clears this handler are dropped along with it.
        if (mgr != null) mgr.handler.post(() -> action.accept(mgr));
    }

    private static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, for example 50 dp at density 1.5 gives 75.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private AdsManager(Activity activity, Map<String, Object> config, AdsManagerCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // intOf gives 0 for a missing key or a value that is not a Number.
        reloadDelayMs = intOf(config, "inter_reload_delay") * 1000L;
        topBanner = intOf(config, "top_banner") == 1;
        maxSdk = AppLovinSdk.getInstance(activity);
        AppLovinSdkSettings settings = maxSdk.getSettings();
        settings.setVerboseLogging(intOf(config, "max_testing") == 1);
        settings.setMuted(intOf(config, "muted") == 1);
        // level and session are forwarded as strings, and only when present in the config.
        for (String key : new String[]{"level", "session"}) {
            if (config.containsKey(key)) settings.setExtraParameter(key, String.valueOf(config.get(key)));
        }
        AdsUtils.log("AdsManager init: " + config);
        // onMaxInitialized does the rest of the setup once the SDK answers.
        maxSdk.initializeSdk(this::onMaxInitialized);
    }

    private static int intOf(Map<String, Object> config, String key) {
        Object value = config.get(key);
        // Fractions are truncated by intValue, so 2.9 becomes 2. A String "1" gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private void onMaxInitialized(AppLovinSdkConfiguration configuration) {
        // An answer for an instance destroyed in the meantime is dropped.
        if (s_AdsManager != this) return;
        AdsUtils.log("AdsManager MAX initialized, country: " + configuration.getCountryCode());
        maxConfig = configuration;
        // WaterfallManager is initialized before the first loads, because their onAdLoaded
        // callbacks call into it.
        WaterfallManager.init();
        sendAdEvent("sdk_initialize_success", null);

        inter = new MaxInter(this, MAX_INTER_UNIT);
        inter.load();

        rvAd = MaxRewardedAd.getInstance(MAX_RV_UNIT, activity);
        rvAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Multiplying by 1000 turns per-impression revenue into the eCPM the waterfall
                // compares against. For example, 0.001 becomes 1.0.
                rvRevenue = ad.getRevenue();
                AdsUtils.log("AdsManager MaxREWARDED onAdLoaded: " + ad.getNetworkName() + " $" + rvRevenue);
                WaterfallManager.loadRv(AdsManager.this, rvRevenue * 1000);
            }

            @Override public void onAdDisplayed(MaxAd ad) { handleMaxImpression(ad, false); }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                AdsManager.this.onUserRewarded(AdCallbacks.AdMediation.MAX, AdCallbacks.AdFormat.RV, reward.getLabel());
            }

            // After a hide, a load failure or a display failure, the reload waits reloadDelayMs.
            // _destroy cancels any pending reload by clearing the handler.
            @Override public void onAdHidden(MaxAd ad) { runDelayed(rvAd::loadAd, reloadDelayMs); }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdsUtils.log("AdsManager MaxREWARDED onAdLoadFailed: " + adUnitId);
                runDelayed(rvAd::loadAd, reloadDelayMs);
            }

            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { runDelayed(rvAd::loadAd, reloadDelayMs); }

            @Override public void onAdClicked(MaxAd ad) {}
        });
        // The first load goes out now; later loads come from the listener or from
        // handleWaterfallAdHide.
        rvAd.loadAd();

        // The slots are created last. A show asked for earlier takes effect inside create.
        banner.create();
        mrec.create();
    }

    private void _destroy() {
        AdsUtils.log("AdsManager destroy");
        // The handler is cleared before the ads are destroyed, so no pending reload can reach a
        // destroyed ad.
        WaterfallManager.destroy();
        handler.removeCallbacksAndMessages(null);
        if (inter != null) inter.destroy();
        if (rvAd != null) rvAd.destroy();
        banner.destroy();
        mrec.destroy();
    }

    private void _showInter() {
        // The flag is checked again here, because it may have changed between the post and this
        // run.
        if (!s_AdsEnabled) return;
        // A ready waterfall ad takes precedence; the MAX interstitial is the fallback.
        if (WaterfallManager.isInterReady()) {
            WaterfallManager.showInter(this, false);
        } else if (inter != null && inter.isReady()) {
            inter.show();
        }
    }

    private void _showRewardedAd(String placement, String payload) {
        // Fallback order: waterfall rewarded, then MAX rewarded, then a waterfall interstitial
        // that rewards, then the rv_not_ready event.
        if (WaterfallManager.isRvReady()) {
            WaterfallManager.showRv(this);
        } else if (rvAd != null && rvAd.isReady()) {
            rvAd.showAd(placement, payload);
        } else if (WaterfallManager.isInterReady()) {
            // The interstitial rewards when it hides.
            WaterfallManager.showInter(this, true);
        } else {
            Bundle info = new Bundle();
            info.putString("msg", "No video is available right now. Please check your internet connection and try again.");
            sendAdEvent("rv_not_ready", info);
        }
    }

    private SharedPreferences prefs() {
        // Uses the same file as the default shared preferences, so the count persists across
        // launches.
        return activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static Bundle revenueBundle(double revenue) {
        Bundle info = new Bundle();
        info.putDouble("revenue", revenue);
        return info;
    }

    void handleMaxImpression(MaxAd ad, boolean isInter) {
        countFullscreenView(ad.getRevenue(), isInter, ad.getNetworkName(), ad.getFormat().getLabel());
    }

    // Every second fullscreen view also reports the pair's revenue: the last one is kept with the count.
    private void countFullscreenView(double revenue, boolean isInter, String network, String format) {
        // prefs() is read and written on each view. apply() writes to disk asynchronously, but
        // later reads in the process already see the new values.
        SharedPreferences prefs = prefs();
        int count = prefs.getInt(PREF_FS_COUNT, 0) + 1;
        // With nothing stored, the default 0L decodes to 0.0.
        double previous = Double.longBitsToDouble(prefs.getLong(PREF_FS_REVENUE, 0));
        // The current revenue overwrites the stored one, so the next view can add it to its own.
        prefs.edit().putInt(PREF_FS_COUNT, count).putLong(PREF_FS_REVENUE, Double.doubleToLongBits(revenue)).apply();
        if (isInter) s_InterCount++;
        else s_RvCount++;
        AdsUtils.log("AdsManager fullscreen view " + count + ": " + format + " " + network + " $" + revenue);
        sendAdEvent(isInter ? "interstitial_ad_view" : "rewarded_ad_view", null);
        Bundle info = revenueBundle(revenue);
        info.putString("network", network);
        info.putString("format", format);
        info.putInt("count", count);
        sendAdEvent("fs_ad_view_1x", info);
        // Example: the view that makes the count 6 at 0.003, after a stored 0.001, reports 0.004.
        // On odd counts only fs_ad_view_1x is sent.
        if (count % 2 == 0) sendAdEvent("fs_ad_view_2x", revenueBundle(previous + revenue));
    }

    // Called by WaterfallManager.

    public Activity getActivity() { return activity; }
    public void runDelayed(Runnable runnable, long delayMs) { handler.postDelayed(runnable, delayMs); }

    public void sendAdEvent(String event, Bundle info) {
        AdsUtils.log("AdsManager sendAdEvent: " + event + (info != null ? " " + info : ""));
        // The info bundle passed here is the one the callback receives.
        handler.post(() -> callback.onNewAdEvent(event, info));
    }

    public int getFsAdViewCount() { return prefs().getInt(PREF_FS_COUNT, 0); }
    /**
     * True as soon as MAX has initialized; nothing else is checked.
     */
    public boolean isAdmobAllowed() { return maxConfig != null; }

    public void handleWaterfallLoadStatus(AdCallbacks.AdFormat format, boolean loaded) {
        AdsUtils.log("AdsManager handleWaterfallLoadStatus: " + format + " loaded: " + loaded);
    }

    // Reloads that format's MAX ad, so a new price and a new waterfall run follow.
    public void handleWaterfallAdHide(AdCallbacks.AdFormat format) {
        AdsUtils.log("AdsManager handleWaterfallAdHide: " + format);
        // Every format other than INTER reloads the MAX rewarded ad.
        if (format == AdCallbacks.AdFormat.INTER) {
            if (inter != null) inter.load();
        } else if (rvAd != null) {
            rvAd.loadAd();
        }
    }

    public void handleWaterfallRevenue(double revenue, AdCallbacks.AdFormat format, String network) {
        boolean isInter = format == AdCallbacks.AdFormat.INTER;
        // Waterfall impressions count toward the same persisted total as MAX ones, under the
        // labels INTER or REWARDED.
        countFullscreenView(revenue, isInter, network, isInter ? "INTER" : "REWARDED");
        sendAdEvent(isInter ? "wf_inter_impression" : "wf_rv_impression", revenueBundle(revenue));
    }

    public void onUserRewarded(AdCallbacks.AdMediation mediation, AdCallbacks.AdFormat format, String label) {
        AdsUtils.log("AdsManager onUserRewarded: " + mediation + " " + format + " " + label);
        // The label and mediation are only logged; the callback receives just rv_earned.
        sendAdEvent("rv_earned", null);
    }

    public void handleOnUserEarnedReward() {
        // Waterfall rewards enter here as SELTETEC with an empty label.
        onUserRewarded(AdCallbacks.AdMediation.SELTETEC, AdCallbacks.AdFormat.RV, "");
    }

    /**
     * The banner or the MREC: a MAX view in the activity's content, hidden until shown. On each show an
     * AdMob view takes its place when the waterfall offers a unit above the MAX view's last price.
     */
    private final class Slot implements MaxAdViewAdListener {
        private final boolean isMrec;
        private MaxAdView maxView;
        private AdView admobView;
        /**
         * Records the request even before create, so it can be true while maxView is still null.
         */
        private boolean shown = false;
        /**
         * Per-impression revenue of the last MAX load, including auto-refresh loads. It stays 0
         * before the first load.
         */
        private double revenue = 0;

        Slot(boolean isMrec) { this.isMrec = isMrec; }

        void create() {
            maxView = new MaxAdView(isMrec ? MAX_MREC_UNIT : MAX_BANNER_UNIT, isMrec ? MaxAdFormat.MREC : MaxAdFormat.BANNER, activity);
            maxView.setListener(this);
            maxView.setVisibility(View.GONE);
            activity.addContentView(maxView, layoutParams());
            // Auto refresh is stopped right after the first load, so a hidden view does not
            // refresh. setMaxVisible restarts it when the view is shown.
            maxView.loadAd();
            maxView.stopAutoRefresh();
            // A show asked for before MAX was initialised happens now.
            if (shown) {
                // The flag is cleared first because show returns early while it is true.
                shown = false;
                show();
            }
        }

        private FrameLayout.LayoutParams layoutParams() {
            // The MREC is 300×250 dp, centred at the bottom. The banner is full width and 50 dp
            // tall, at the top only when top_banner was 1.
            return isMrec
                    ? new FrameLayout.LayoutParams(dpToPx(activity, 300), dpToPx(activity, 250), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 50), topBanner ? Gravity.TOP : Gravity.BOTTOM);
        }

        void show() {
            // The early return keeps repeated shows from stacking a second AdMob view.
            if (shown || !s_AdsEnabled) return;
            shown = true;
            // Before create, only the request is recorded.
            if (maxView == null) return;
            // The unit is priced against the last MAX revenue, for example 0.001 × 1000 = 1.0.
            // Before any MAX load the price is 0.
            WaterfallInstance unit = isMrec ? WaterfallManager.getMrecUnit(AdsManager.this, revenue * 1000)
                    : WaterfallManager.getAdmobBannerUnit(AdsManager.this, revenue * 1000);
            if (unit == null) {
                // With no unit above that price, the MAX view is shown.
                setMaxVisible(true);
                return;
            }
            AdsUtils.log("AdsManager " + (isMrec ? "MREC" : "BANNER") + " AdMob " + unit.adUnit + " $" + unit.eCPM);
            // The AdMob view is added as a new child while the MAX view stays GONE.
            admobView = new AdView(activity);
            admobView.setAdUnitId(unit.adUnit);
            admobView.setAdSize(isMrec ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isMrec) {
                        Bundle info = new Bundle();
                        info.putString("network", unit.network.toString());
                        sendAdEvent("wf_mrec_load_success", info);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // The MAX view shows instead.
                    if (isMrec) sendAdEvent("wf_mrec_load_failed", null);
                    // On failure the AdMob view is removed. MAX is shown only if no hide came in
                    // while the load was running.
                    removeAdmobView();
                    if (shown) setMaxVisible(true);
                }

                @Override
                public void onAdImpression() {
                    // eCPM is divided back to per impression, so 4.0 becomes 0.004.
                    sendAdEvent(isMrec ? "wf_mrec_impression" : "wf_banner_impression", revenueBundle(unit.eCPM / 1000));
                }
            });
            activity.addContentView(admobView, layoutParams());
            if (isMrec) sendAdEvent("wf_mrec_load_started", null);
            admobView.loadAd(new AdRequest.Builder().build());
        }

        void hide() {
            // Clears the request flag, hides MAX and stops its refresh, then removes any AdMob
            // view.
            shown = false;
            if (maxView != null) setMaxVisible(false);
            removeAdmobView();
        }

        void refresh(boolean running) {
            // An AdMob view is paused or resumed in place of MAX. MAX auto refresh only restarts
            // while shown, so a hidden view stays idle after resume.
            if (admobView != null) {
                if (running) admobView.resume(); else admobView.pause();
            } else if (shown && maxView != null) {
                if (running) maxView.startAutoRefresh(); else maxView.stopAutoRefresh();
            }
        }

        void destroy() {
            // hide runs first, so the AdMob view goes too. The MAX view is then taken out of its
            // parent and destroyed.
            hide();
            if (maxView != null) {
                ((ViewGroup) maxView.getParent()).removeView(maxView);
                maxView.destroy();
            }
        }

        private void setMaxVisible(boolean visible) {
            maxView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Refresh runs only while the view is visible.
            if (visible) maxView.startAutoRefresh(); else maxView.stopAutoRefresh();
        }

        private void removeAdmobView() {
            if (admobView != null) {
                ((ViewGroup) admobView.getParent()).removeView(admobView);
                admobView.destroy();
                // Cleared to null so later hide and refresh calls skip it.
                admobView = null;
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Only the price is kept; the next show uses it to pick a waterfall unit.
            revenue = ad.getRevenue();
            AdsUtils.log("AdsManager " + ad.getFormat().getLabel() + " onAdLoaded: " + ad.getNetworkName() + " $" + revenue);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdsUtils.log("AdsManager onAdLoadFailed: " + adUnitId);
        }

        /**
         * These callbacks are not used for the banner or the MREC.
         */
        @Override public void onAdDisplayed(MaxAd ad) {}
        @Override public void onAdHidden(MaxAd ad) {}
        @Override public void onAdClicked(MaxAd ad) {}
        @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
        @Override public void onAdExpanded(MaxAd ad) {}
        @Override public void onAdCollapsed(MaxAd ad) {}
    }
}
