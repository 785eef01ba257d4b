// Stand-in for AdMob's (and GAM's) rewarded ad: loads through StandIn; a show posts shown, the
// reward, then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.StandIn;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean used;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandIn.load(context, "AdMob", "rewarded " + adUnitId,
                () -> callback.onAdLoaded(new RewardedAd()), () -> callback.onAdFailedToLoad(new LoadAdError()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // An ad shows once, and only while the app is in the foreground; else the show fails.
        boolean fails = used || !StandIn.inForeground(activity);
        used = true;
        Log.d("AdMob", "show rewarded" + (fails ? ": failed" : ""));
        StandIn.post(() -> {
            FullScreenContentCallback c = callback;
            if (c == null) return;
            if (fails) {
                c.onAdFailedToShowFullScreenContent(new AdError());
                return;
            }
            c.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(new RewardItem());
            c.onAdDismissedFullScreenContent();
        });
    }
}
