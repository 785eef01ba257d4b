// Stand-in for AdMob's reward.
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
