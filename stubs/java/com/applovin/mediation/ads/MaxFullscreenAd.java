// Not an SDK class: what the MAX interstitial and rewarded stand-ins share. Loads through StandIn; a
// show posts display, the reward (rewarded ads), then hide.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.StandIn;

/**
 * A show displays nothing: one posted task calls display, then the reward for rewarded ads, then
 * hide, with no user action between them.
 */
abstract class MaxFullscreenAd {
    private final String unit;
    private final MaxAdFormat format;
    private final Activity activity;
    MaxAdListener listener;
    private MaxAd ad;

    MaxFullscreenAd(String unit, MaxAdFormat format, Activity activity) {
        this.unit = unit;
        this.format = format;
        this.activity = activity;
    }

    public void loadAd() {
        StandIn.load(activity, "AppLovinSdk", format.getLabel() + " " + unit, () -> {
            ad = new MaxAd(format);
            if (listener != null) listener.onAdLoaded(ad);
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(unit, new MaxError());
        });
    }

    public boolean isReady() { return ad != null; }

    void show(String placement) {
        MaxAd shown = ad;
        ad = null;
        Log.d("AppLovinSdk", "show " + format.getLabel() + " " + unit + " placement " + placement + (shown == null ? ": not ready" : ""));
        if (shown == null) return;
        StandIn.post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(shown);
            reward(l, shown);
            l.onAdHidden(shown);
        });
    }

    void reward(MaxAdListener l, MaxAd shown) {}

    public void destroy() {
        Log.d("AppLovinSdk", "destroy " + format.getLabel() + " " + unit);
        listener = null;
        ad = null;
    }
}
