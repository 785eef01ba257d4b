// Stand-in for InMobi's interstitial: loads through StandIn; a show posts displayed, then dismissed.
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.StandIn;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * The extras are only logged, not sent with the request.
     */
    public void setExtras(Map<String, String> extras) { Log.d("InMobi", "extras " + extras); }

    public void load() {
        StandIn.load(context, "InMobi", "interstitial " + placementId, () -> {
            ready = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        }, () -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus()));
    }

    public boolean isReady() { return ready; }

    /**
     * No ad is displayed, and onAdDisplayFailed is never called here.
     */
    public void show() {
        Log.d("InMobi", "show interstitial " + placementId + (ready ? "" : ": not ready"));
        if (!ready) return;
        ready = false;
        StandIn.post(() -> {
            listener.onAdDisplayed(this, new AdMetaInfo());
            listener.onAdDismissed(this);
        });
    }
}
