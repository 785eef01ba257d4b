// Stand-in for MAX's rewarded ad: a show rewards between display and hide.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * getInstance builds a new ad on every call, and every completed show rewards with an empty label.
 */
public class MaxRewardedAd extends MaxFullscreenAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void showAd(String placement, String customData) {
        show(placement + ", custom data " + customData);
    }

    @Override
    void reward(MaxAdListener l, MaxAd shown) {
        ((MaxRewardedAdListener) l).onUserRewarded(shown, new MaxReward());
    }
}
