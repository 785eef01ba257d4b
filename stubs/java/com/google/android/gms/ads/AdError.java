// Stand-in for AdMob's error.
package com.google.android.gms.ads;

public class AdError {}
