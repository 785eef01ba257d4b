package seltetec.ads;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * The MAX interstitial. Each load prices the waterfall, which looks for a direct unit above the MAX
 * ad's revenue. It reloads inter_reload_delay seconds after a hide or a failure.
 */
public class MaxInter implements MaxAdListener {
    // AdMob unit handed to MAX with each load (remote config "bidding_inter_admob"); empty for none.
    public static String ADMOB_ADUNIT_ID = "";
    // Revenue per impression of the ready interstitial: MAX's on load, the waterfall's once it wins.
    public static double s_Revenue = 0;

    private final AdsManager mgr;
    private final MaxInterstitialAd ad;

    MaxInter(AdsManager mgr, String adUnitId) {
        this.mgr = mgr;
        ad = new MaxInterstitialAd(adUnitId, mgr.getActivity());
        ad.setListener(this);
    }

    void load() {
        if (!TextUtils.isEmpty(ADMOB_ADUNIT_ID)) ad.setLocalExtraParameter("admob_ad_unit_id", ADMOB_ADUNIT_ID);
        ad.loadAd();
    }

    boolean isReady() { return ad.isReady(); }
    void show() { ad.showAd(); }
    void destroy() { ad.destroy(); }
    private void reload() { mgr.runDelayed(this::load, mgr.reloadDelayMs); }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        s_Revenue = maxAd.getRevenue();
        AdsUtils.log("MaxInter onAdLoaded: " + maxAd.getNetworkName() + " $" + s_Revenue);
        WaterfallManager.loadInter(mgr, s_Revenue * 1000);
    }

    @Override public void onAdDisplayed(MaxAd maxAd) { mgr.handleMaxImpression(maxAd, true); }
    @Override public void onAdHidden(MaxAd maxAd) { reload(); }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdsUtils.log("MaxInter onAdLoadFailed: " + adUnitId);
        reload();
    }

    @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { reload(); }
    @Override public void onAdClicked(MaxAd maxAd) {}
}
