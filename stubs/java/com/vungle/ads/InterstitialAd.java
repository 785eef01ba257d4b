// Stand-in for Liftoff's interstitial: loads through StandIn; a play posts start, impression, end.
package com.vungle.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.StandIn;

public class InterstitialAd extends BaseAd {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String placementId, AdConfig config) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    /**
     * The bid payload is ignored, and the config given to the constructor is not kept.
     */
    public void load(String bidPayload) {
        StandIn.load(context, "Liftoff", "interstitial " + placementId, () -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(this, new VungleError());
        });
    }

    public boolean canPlayAd() { return ready; }

    public void play(Context context) {
        Log.d("Liftoff", "play interstitial " + placementId + (ready ? "" : ": not ready"));
        if (!ready) return;
        ready = false;
        StandIn.post(() -> {
            InterstitialAdListener l = listener;
            if (l == null) return;
            l.onAdStart(this);
            l.onAdImpression(this);
            l.onAdEnd(this);
        });
    }
}
