/*
 * Robolectric tests drive the ad code through the game's JNIHelper entry points. They check
 * results through the logs written under each tag, the content view's children and the shared
 * preferences. idleFor advances the main looper so posted shows and the delayed MAX reloads run
 * within a test. Waterfall units and the billing product are static, so clearUnits resets them
 * after each test. views() presets the persisted fullscreen count that the milestones and the
 * waterfall gate depend on.
 */
package seltetec.tilepark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import seltetec.ads.AdsManager;
import seltetec.ads.MaxInter;
import seltetec.ads.WaterfallManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdsJobsTest extends LaunchedApp {
    private static final String FA = "FirebaseAnalytics";
    /**
     * The first offline call saves the real active network, so offline(false) can restore it.
     */
    private NetworkInfo net;

    @After
    public void clearUnits() {
        // Empty strings clear every waterfall unit list, so one test's units do not leak into the
        // next.
        WaterfallManager.SetInterAdUnits("", "", "", "", "");
        WaterfallManager.SetRvAdUnits("", "");
        WaterfallManager.SetBannerUnits("");
        WaterfallManager.SetMrecAdmobUnits("");
        BillingClient.setProduct("remove_ads", null, 0, null, false);
    }

    private static boolean has(String tag, String s) { return logs(tag).contains(s); }

    /**
     * Turns alternating unit and eCPM arguments into a JSON array. For example, j("111", 0.5,
     * "222", 2.5) gives [{"u":"111","e":0.5},{"u":"222","e":2.5}].
     */
    private static String j(Object... ue) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < ue.length; i += 2)
            b.append(i > 0 ? "," : "").append("{\"u\":\"").append(ue[i]).append("\",\"e\":").append(ue[i + 1]).append('}');
        return b.append(']').toString();
    }

    private void views(int n) {
        // commit writes synchronously, so the next fullscreen view reads n and counts n + 1.
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit().putInt("fs_ad_view_count", n).commit();
    }

    private void offline(boolean off) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        if (net == null) net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : net);
    }

    /**
     * The 400 ms idle lets the posted show and its callbacks run.
     */
    private static void inter() { JNIHelper.showInterstitialAd(); idleFor(400); }
    private static void rv() { JNIHelper.showRewardedVideo("shop", "coins"); idleFor(400); }

    /** Shows an interstitial and runs to the MAX reload 10 s later; offline: the loads after that reload fail. */
    private void reload(boolean offline) {
        inter();
        // Posted on the main looper, the switch lands at 9.6 s within the same idle, just ahead of
        // the reload.
        if (offline) new Handler(Looper.getMainLooper()).postDelayed(() -> offline(true), 9_600);
        idleFor(9_600);
    }

    /** Visibility of the ad views of a class in the content, in the order added: V shown, - not. */
    private String shown(Class<?> c) {
        ViewGroup g = activity.findViewById(android.R.id.content);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++)
            if (c.isInstance(g.getChildAt(i))) b.append(g.getChildAt(i).getVisibility() == View.VISIBLE ? 'V' : '-');
        return b.toString();
    }

    private View first(Class<?> c) {
        ViewGroup g = activity.findViewById(android.R.id.content);
        for (int i = 0; i < g.getChildCount(); i++) if (c.isInstance(g.getChildAt(i))) return g.getChildAt(i);
        return null;
    }

    @Test
    public void loadAdsStartsMaxWithConfigThenFirebaseOnceAndFlushesQueuedEvents() {
        JNIHelper.trackEvent("level_10_completed", "");
        idleFor(400);
        JNIHelper.loadAds(7, 2, false, true);
        idleFor(2_000);
        for (String s : new String[]{"verbose logging false", "muted true", "extra parameter level=7", "extra parameter session=2", "initialized"})
            assertTrue(s, has("AppLovinSdk", s));
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) first(MaxAdView.class).getLayoutParams()).gravity);
        assertTrue(has("FirebaseApp", "initializeApp"));
        // The event tracked before loading has not reached analytics yet. After another 500 ms it
        // has been flushed.
        assertFalse(has(FA, "level_10_completed"));
        idleFor(500);
        assertTrue(has(FA, "logEvent level_10_completed {}"));
        assertTrue(has("Adjust", "trackEvent j0u1sf"));
        // A second loadAds must not initialize MAX or Firebase again.
        JNIHelper.loadAds(7, 2, false, true);
        idleFor(2_500);
        assertEquals(1, count("AppLovinSdk", "initialized"));
        assertEquals(1, count("FirebaseApp", "initializeApp"));
    }

    @Test
    public void availabilityRatioCountryAndMuteAnswerFromMax() {
        // Before loadAds there is no instance, so availability is false, the ratio 0 and the
        // country "".
        assertFalse(JNIHelper.isAdAvailable(0) || JNIHelper.isAdAvailable(1));
        assertEquals(0, JNIHelper.getRevenueRatioRI(), 0);
        assertEquals("", JNIHelper.getCountryMAX());
        MaxAd.setTestRevenue(0.001);
        loadAds();
        assertTrue(JNIHelper.isAdAvailable(0) && JNIHelper.isAdAvailable(1));
        // Both ads load at 0.001, so the ratio is 0.001 / 0.001 = 1.
        assertEquals(1, JNIHelper.getRevenueRatioRI(), 1e-6);
        assertEquals(Locale.getDefault().getCountry(), JNIHelper.getCountryMAX());
        assertFalse(JNIHelper.getCountryMAX().isEmpty());
        MaxAd.setTestRevenue(0.003);
        rv();
        assertTrue(JNIHelper.isAdAvailable(0));
        assertFalse(JNIHelper.isAdAvailable(1));
        // Right after the rewarded show, the MAX rewarded ad is not ready, so the ratio falls back
        // to 0.
        assertEquals(0, JNIHelper.getRevenueRatioRI(), 0);
        idleFor(9_700);
        assertTrue(JNIHelper.isAdAvailable(1));
        // After the reload the rewarded ad loads at 0.003 while the interstitial stays at 0.001,
        // so the ratio is 3.
        assertEquals(3, JNIHelper.getRevenueRatioRI(), 1e-4);
        JNIHelper.muteAds(true);
        assertTrue(logs("AppLovinSdk").endsWith("muted true"));
        JNIHelper.muteAds(false);
        assertTrue(logs("AppLovinSdk").endsWith("muted false"));
    }

    @Test
    public void interstitialViewIsTrackedWithRevenueAndReloadsAfterDelay() {
        MaxAd.setTestRevenue(0.001);
        loadAds();
        MaxAd.setTestRevenue(0.003);
        inter();
        assertTrue(has("AppLovinSdk", "show INTER"));
        assertTrue(has(FA, "logEvent ad_impression {ad_format=INTER, ad_platform=appLovin, ad_source=AppLovin, ad_unit_name=INTER, currency=USD, value=0.001}"));
        assertTrue(has(FA, "logEvent fullscreen_ad_view {currency=USD, value=0.001}"));
        assertTrue(has(FA, "logEvent interstitial_ad_view {}"));
        assertTrue(has("Adjust", "trackAdRevenue source=applovin_max_sdk revenue=0.001 USD network=AppLovin unit=INTER"));
        // The first view makes the count 1, which is odd, so no 2x event yet.
        assertFalse(has(FA, "fs_ad_view_2x"));
        idleFor(9_200);
        // 9.6 s after the show the reload has not happened; 500 ms later it has.
        assertFalse(JNIHelper.isAdAvailable(0));
        idleFor(500);
        assertTrue(JNIHelper.isAdAvailable(0));
        inter();
        assertEquals(1, count(FA, "logEvent fs_ad_view_2x"));
        // The second view makes the count 2 and adds the stored 0.001 to the new 0.003, giving
        // 0.004.
        assertTrue(has(FA, "logEvent fs_ad_view_2x {currency=USD, value=0.004}"));
    }

    @Test
    public void milestonesFireOnceEachAndInterAdjustEventEveryFifth() {
        loadAds();
        int fifth = 0;
        // Each round presets m − 1 and then shows twice, making counts m and m + 1. The even count
        // m fires fs_ad_view_2x, so four rounds give four events, and the last round ends at 51.
        for (int m = 20; m <= 50; m += 10) {
            views(m - 1);
            for (int i = 0; i < 2; i++) {
                inter();
                // The expected count follows the in-process interstitial counter, which is still
                // rising after its 5th show, so the checks keep running while shows remain.
                if (AdsManager.getInterCount() % 5 == 0) fifth++;
                assertEquals(fifth, count("Adjust", "trackEvent 645iu9"));
                idleFor(9_700);
            }
        }
        assertTrue(fifth > 0);
        for (String token : new String[]{"occby5", "530vdd", "itj853", "of0m36"}) assertEquals(token, 1, count("Adjust", "trackEvent " + token));
        assertEquals(4, count(FA, "logEvent fs_ad_view_2x"));
        assertEquals(51, AdsManager.getInstance().getFsAdViewCount());
    }

    @Test
    public void rewardedRewardsThroughGameAndAlertsOnlyOffline() {
        loadAds();
        rv();
        assertTrue(has("AppLovinSdk", "show REWARDED YOUR_MAX_RV_UNIT placement shop, custom data coins"));
        assertEquals(1, count("game", "handleWatchVideoCompleted"));
        assertTrue(has(FA, "logEvent rewarded_ad_view {}"));
        // The second show finds no MAX ad reloaded and no waterfall, so it only sends
        // rv_not_ready. While online no alert appears and no reward is given.
        rv();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        offline(true);
        rv();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("internet connection"));
        assertEquals(1, count("game", "handleWatchVideoCompleted"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerAndMrecShowHideWithPixelHeights() {
        loadAds();
        // xhdpi has density 2, so 50 dp gives 100 px and 250 dp gives 500 px.
        assertEquals(100, JNIHelper.getBannerAdHeight());
        assertEquals(500, JNIHelper.getMrecAdHeight());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) first(MaxAdView.class).getLayoutParams()).gravity);
        assertEquals("--", shown(MaxAdView.class));
        JNIHelper.showBannerAd();
        idle();
        assertEquals("V-", shown(MaxAdView.class));
        assertTrue(logs("AppLovinSdk").endsWith("start auto refresh BANNER YOUR_MAX_BANNER_UNIT"));
        JNIHelper.showNativeAd();
        idle();
        assertEquals("VV", shown(MaxAdView.class));
        JNIHelper.hideBannerAd();
        idle();
        assertEquals("-V", shown(MaxAdView.class));
        assertTrue(logs("AppLovinSdk").endsWith("stop auto refresh BANNER YOUR_MAX_BANNER_UNIT"));
        JNIHelper.hideNativeAd();
        idle();
        assertEquals("--", shown(MaxAdView.class));
    }

    @Test
    public void waterfallInterAboveMaxPriceLoadsHighestFirstAndShowsInMaxPlace() {
        // The preset count of 5 lets the waterfall run.
        views(5);
        loadAds();
        WaterfallManager.SetInterAdUnits(j("dt1", 1.5), j("111", 0.5, "222", 2.5), j("lo1", 1.0), "", j("am1", 2.0, "am2", 3.0));
        MaxAd.setTestRevenue(0.001);
        reload(false);
        idleFor(400);
        String ads = logs("Ads");
        // MAX at 0.001 is passed on as price 1.0 (0.001 × 1000).
        assertTrue(ads.contains("_loadInter: 1.0 "));
        assertTrue(ads.contains("WF: 1 DT $1.5\n") && ads.contains("WF: 2 ADMOB $2.0\n") && ads.contains("WF: 3 INMOBI $2.5\n"));
        assertFalse(ads.contains("WF: 4"));
        assertTrue(has("InMobi", "load interstitial 222: loaded"));
        assertEquals("", logs("AdMob"));
        assertTrue(has(FA, "logEvent wf_inter_load_success {ad_source=INMOBI}"));
        // InMobi's 2.5 unit wins, so the interstitial price becomes 0.0025.
        assertEquals(0.0025, MaxInter.s_Revenue, 1e-12);
        inter();
        assertTrue(has("InMobi", "show interstitial 222"));
        // The one MAX interstitial show is the one made inside reload(); the next show went to
        // InMobi.
        assertEquals(1, count("AppLovinSdk", "show INTER"));
        assertTrue(has(FA, "logEvent ad_impression {ad_format=INTER, ad_platform=appLovin, ad_source=INMOBI, ad_unit_name=INTER, currency=USD, value=0.0025}"));
        assertTrue(has(FA, "logEvent wf_inter_impression {currency=USD, value=0.0025}"));
    }

    @Test
    public void waterfallRefusedBeforeFiveViewsAndWhileLoadingStepsDownToExhaustion() {
        views(3);
        loadAds();
        WaterfallManager.SetInterAdUnits(j("dt1", 1.5), j("333", 2.5), j("lo1", 2.0), j("g1", 3.0), j("am1", 4.0));
        MaxAd.setTestRevenue(0.0016);
        // The preset 3 becomes 4 after this view, so no waterfall starts. After the next reload
        // the count is 5.
        reload(false);
        assertFalse(has("Ads", "wf_inter_load_started"));
        reload(true);
        // This direct call at price 10 comes while the offline run is still going, and
        // load_started must be logged only once.
        WaterfallManager.loadInter(AdsManager.getInstance(), 10);
        idleFor(600);
        assertEquals(1, count("Ads", "sendAdEvent: wf_inter_load_started"));
        String ads = logs("Ads");
        int a = ads.indexOf("LoadStarted: ADMOB"), g = ads.indexOf("LoadStarted: GAM"), i = ads.indexOf("LoadStarted: INMOBI"), l = ads.indexOf("LoadStarted: LIFTOFF");
        assertTrue(a >= 0 && a < g && g < i && i < l);
        assertFalse(ads.contains("LoadStarted: DT"));
        assertTrue(has(FA, "logEvent wf_inter_load_failed {}"));
        assertFalse(WaterfallManager.isInterReady());
        // After the waterfall fails, the price stays MAX's 0.0016.
        assertEquals(0.0016, MaxInter.s_Revenue, 1e-12);
        offline(false);
        MaxAd.setTestRevenue(0.001);
        reload(true);
        idleFor(400);
        assertTrue(has(FA, "logEvent wf_inter_load_success {ad_source=DT}"));
        // Back online, MAX at 0.001 gives price 1.0. DT's 1.5 loads, so the price becomes 0.0015.
        assertEquals(0.0015, MaxInter.s_Revenue, 1e-12);
    }

    @Test
    public void rewardedPrefersWaterfallThenMaxThenWaterfallInterRewardedOnHideOnce() {
        views(5);
        loadAds();
        WaterfallManager.SetRvAdUnits(j("g1", 3.0), j("a1", 2.0));
        WaterfallManager.SetInterAdUnits(j("dt1", 2.0), "", "", "", "");
        MaxAd.setTestRevenue(0.001);
        rv();
        reload(false);
        idleFor(400);
        assertTrue(has(FA, "logEvent wf_rv_load_success {ad_source=GAM}"));
        assertTrue(has(FA, "logEvent wf_inter_load_success {ad_source=DT}"));
        // Rewards so far: the first rv() went to MAX. This one goes to the GAM rewarded unit at
        // 3.0, reported as 0.003.
        rv();
        assertTrue(has("AdMob", "show rewarded"));
        assertTrue(has(FA, "logEvent wf_rv_impression {currency=USD, value=0.003}"));
        assertEquals(2, count("game", "handleWatchVideoCompleted"));
        rv();
        assertEquals(2, count("AppLovinSdk", "show REWARDED"));
        assertEquals(3, count("game", "handleWatchVideoCompleted"));
        // With no rewarded ad ready, the DT interstitial is shown in its place and rewards on
        // hide.
        rv();
        assertEquals(1, count("DT", "show"));
        assertEquals(4, count("game", "handleWatchVideoCompleted"));
        // A plain interstitial show goes to DT again and gives no reward.
        inter();
        assertEquals(2, count("DT", "show"));
        assertEquals(4, count("game", "handleWatchVideoCompleted"));
        assertEquals(1, count("AppLovinSdk", "show INTER"));
    }

    @Test
    public void waterfallAdThatFailedToShowGivesWayToTheNextLoaded() {
        views(5);
        loadAds();
        WaterfallManager.SetRvAdUnits(j("g1", 3.0), j("a1", 2.0));
        WaterfallManager.SetInterAdUnits("", "", "", j("g2", 3.0), j("a2", 2.0));
        MaxAd.setTestRevenue(0.001);
        rv();
        reload(false);
        idleFor(400);
        assertTrue(has(FA, "logEvent wf_rv_load_success {ad_source=GAM}"));
        assertTrue(has(FA, "logEvent wf_inter_load_success {ad_source=GAM}"));
        // Shown while the app is in the background, both GAM ads fail.
        controller.pause();
        rv();
        inter();
        controller.resume();
        assertTrue(has("AdMob", "show rewarded: failed\nshow interstitial: failed"));
        // GAM is offline for the next loads, so ADMOB's ads load, and they are the ones shown.
        offline(true);
        WaterfallManager.loadRv(AdsManager.getInstance(), 1.0);
        WaterfallManager.loadInter(AdsManager.getInstance(), 1.0);
        offline(false);
        idleFor(400);
        int rewards = count("game", "handleWatchVideoCompleted");
        rv();
        inter();
        // Of the two new shows, only the rewarded one adds a reward.
        assertEquals(rewards + 1, count("game", "handleWatchVideoCompleted"));
        assertTrue(has("AdMob", "a2: loaded\nshow rewarded\nshow interstitial\n"));
    }

    @Test
    public void bannerAndMrecShowAdmobUnitAboveMaxPrice() {
        MaxAd.setTestRevenue(0.001);
        loadAds();
        WaterfallManager.SetBannerUnits(j("b1", 1.0, "b2", 2.0, "b3", 5.0));
        WaterfallManager.SetMrecAdmobUnits(j("m1", 4.0));
        JNIHelper.showBannerAd();
        JNIHelper.showNativeAd();
        idleFor(400);
        // MAX at 0.001 gives price 1.0. The banner loads b2 at 2.0 and the MREC m1 at 4.0.
        assertTrue(has("AdMob", "load view b2: loaded") && has("AdMob", "load view m1: loaded"));
        assertEquals("--", shown(MaxAdView.class));
        assertEquals("VV", shown(AdView.class));
        // Impression values are eCPM / 1000: 2.0 gives 0.002 and 4.0 gives 0.004.
        for (String e : new String[]{"wf_banner_impression {currency=USD, value=0.002}", "wf_mrec_load_started {}",
                "wf_mrec_load_success {ad_source=ADMOB}", "wf_mrec_impression {currency=USD, value=0.004}"})
            assertTrue(e, has(FA, "logEvent " + e));
        controller.pause();
        assertTrue(has("AdMob", "pause view b2"));
        controller.resume();
        assertTrue(has("AdMob", "resume view b2"));
        JNIHelper.hideNativeAd();
        offline(true);
        JNIHelper.showNativeAd();
        idleFor(400);
        assertTrue(has(FA, "logEvent wf_mrec_load_failed {}"));
        // The failed MREC load leaves the MAX MREC visible and removes its AdMob view. The
        // banner's AdMob view stays, and its MAX view stays hidden.
        assertEquals("-V", shown(MaxAdView.class));
        assertEquals("V", shown(AdView.class));
    }

    @Test
    public void removeAdsPurchaseStopsInterBannerAndMrecButNotRewarded() throws Exception {
        BillingClient.setProduct("remove_ads", "$2.99", 2_990_000, "USD", true);
        // Relaunching with the product set lets the new activity start with the purchase
        // available.
        controller.pause().stop().destroy();
        launch();
        loadAds();
        JNIHelper.showBannerAd();
        JNIHelper.showNativeAd();
        idle();
        assertEquals("VV", shown(MaxAdView.class));
        JNIHelper.startPurchase("remove_ads");
        idleFor(1_500);
        assertTrue(has("game", "consumable=false"));
        // After the purchase both slots are hidden, the interstitial is unavailable and both
        // heights are 0.
        assertEquals("--", shown(MaxAdView.class));
        assertFalse(JNIHelper.isAdAvailable(0));
        assertEquals(0, JNIHelper.getBannerAdHeight() + JNIHelper.getMrecAdHeight());
        JNIHelper.showBannerAd();
        JNIHelper.showNativeAd();
        inter();
        assertEquals("--", shown(MaxAdView.class));
        assertFalse(has("AppLovinSdk", "show INTER"));
        // The rewarded ad still shows and rewards once.
        rv();
        assertEquals(1, count("game", "handleWatchVideoCompleted"));
    }

    @Test
    public void pauseResumeDestroyReachAdsAndNextActivityInitsAgain() throws Exception {
        loadAds();
        JNIHelper.showBannerAd();
        idle();
        controller.pause();
        assertTrue(logs("AppLovinSdk").endsWith("stop auto refresh BANNER YOUR_MAX_BANNER_UNIT"));
        controller.resume();
        assertTrue(logs("AppLovinSdk").endsWith("start auto refresh BANNER YOUR_MAX_BANNER_UNIT"));
        controller.pause().stop().destroy();
        assertTrue(has("Ads", "AdsManager destroy"));
        assertTrue(has("AppLovinSdk", "destroy INTER") && has("AppLovinSdk", "destroy REWARDED"));
        // After destroy the instance is gone, so availability reads false.
        assertNull(AdsManager.getInstance());
        assertFalse(JNIHelper.isAdAvailable(0));
        launch();
        loadAds();
        // The new activity's loadAds initializes MAX a second time.
        assertEquals(2, count("Ads", "MAX initialized"));
        assertEquals("--", shown(MaxAdView.class));
        inter();
        // One show gives one impression and one revenue report.
        assertEquals(1, count(FA, "logEvent ad_impression"));
        assertEquals(1, count("Adjust", "trackAdRevenue"));
    }
}
