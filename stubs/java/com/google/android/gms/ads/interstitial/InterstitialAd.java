// Stand-in for AdMob's interstitial: loads through StandIn; a show posts shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.StandIn;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean used;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandIn.load(context, "AdMob", "interstitial " + adUnitId,
                () -> callback.onAdLoaded(new InterstitialAd()), () -> callback.onAdFailedToLoad(new LoadAdError()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void show(Activity activity) {
        // An ad shows once, and only while the app is in the foreground; else the show fails.
        boolean fails = used || !StandIn.inForeground(activity);
        used = true;
        Log.d("AdMob", "show interstitial" + (fails ? ": failed" : ""));
        StandIn.post(() -> {
            FullScreenContentCallback c = callback;
            if (c == null) return;
            if (fails) {
                c.onAdFailedToShowFullScreenContent(new AdError());
                return;
            }
            c.onAdShowedFullScreenContent();
            c.onAdDismissedFullScreenContent();
        });
    }
}
