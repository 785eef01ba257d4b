// Stand-in for AdMob's banner/MREC view: a plain View; loads through StandIn, a loaded view
// is on screen so its impression follows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.StandIn;

public class AdView extends View {
    private String unit;
    private AdListener listener;
    public AdView(Context context) { super(context); }
    public void setAdUnitId(String adUnitId) { unit = adUnitId; }
    public void setAdSize(AdSize size) { Log.d("AdMob", "view " + unit + " size " + size); }
    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * An impression follows each successful load at once, whether or not the view is visible.
     */
    public void loadAd(AdRequest request) {
        StandIn.load(getContext(), "AdMob", "view " + unit, () -> {
            if (listener != null) listener.onAdLoaded();
            if (listener != null) listener.onAdImpression();
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError());
        });
    }

    public void pause() { Log.d("AdMob", "pause view " + unit); }
    public void resume() { Log.d("AdMob", "resume view " + unit); }

    public void destroy() {
        Log.d("AdMob", "destroy view " + unit);
        listener = null;
    }
}
