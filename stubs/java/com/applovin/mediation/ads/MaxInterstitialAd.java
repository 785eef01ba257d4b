// Stand-in for MAX's interstitial ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/**
 * Local extra parameters are only logged, never stored or used.
 */
public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity);
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setLocalExtraParameter(String key, Object value) {
        Log.d("AppLovinSdk", "INTER local extra parameter " + key + "=" + value);
    }

    public void showAd() { show(null); }
}
