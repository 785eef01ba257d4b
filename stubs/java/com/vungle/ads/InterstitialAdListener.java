// Stand-in for Liftoff's interstitial listener.
package com.vungle.ads;

public interface InterstitialAdListener {
    void onAdLoaded(BaseAd ad);
    void onAdStart(BaseAd ad);
    void onAdImpression(BaseAd ad);
    void onAdEnd(BaseAd ad);
    void onAdClicked(BaseAd ad);
    void onAdFailedToPlay(BaseAd ad, VungleError error);
    void onAdFailedToLoad(BaseAd ad, VungleError error);
    void onAdLeftApplication(BaseAd ad);
}
