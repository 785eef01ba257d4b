// Stand-in for MAX's banner/MREC view: a plain View that loads through StandIn; auto refresh
// is only logged.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.StandIn;

/**
 * A plain View that shows nothing. Each loadAd reports success while a network is connected and
 * failure otherwise, and auto refresh only logs and never reloads.
 */
public class MaxAdView extends View {
    private final String unit;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        unit = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void loadAd() {
        StandIn.load(getContext(), "AppLovinSdk", format.getLabel() + " " + unit, () -> {
            if (listener != null) listener.onAdLoaded(new MaxAd(format));
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(unit, new MaxError());
        });
    }

    public void startAutoRefresh() {
        Log.d("AppLovinSdk", "start auto refresh " + format.getLabel() + " " + unit);
    }

    public void stopAutoRefresh() {
        Log.d("AppLovinSdk", "stop auto refresh " + format.getLabel() + " " + unit);
    }

    public void destroy() {
        Log.d("AppLovinSdk", "destroy " + format.getLabel() + " " + unit);
        listener = null;
    }
}
