// Stand-in for GAM's interstitial: loads like the AdMob one.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.applovin.sdk.StandIn;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    /**
     * The request is ignored; only the context and unit id reach the load.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        StandIn.load(context, "AdMob", "GAM interstitial " + adUnitId,
                () -> callback.onAdLoaded(new AdManagerInterstitialAd()), () -> callback.onAdFailedToLoad(new LoadAdError()));
    }
}
