// Stand-in for a loaded MAX ad: network "AppLovin", the format it was loaded for, and
// revenue 0.0 unless a test set one with setTestRevenue before the load.
package com.applovin.mediation;

public class MaxAd {
    private static double sTestRevenue;
    private final double revenue = sTestRevenue;
    private final MaxAdFormat format;
    public MaxAd(MaxAdFormat format) { this.format = format; }

    // Test hook: the revenue of every MAX ad loaded from now on.
    public static void setTestRevenue(double revenue) { sTestRevenue = revenue; }
    public double getRevenue() { return revenue; }
    public String getNetworkName() { return "AppLovin"; }
    public MaxAdFormat getFormat() { return format; }
}
