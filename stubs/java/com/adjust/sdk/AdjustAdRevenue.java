// Stand-in for an Adjust ad revenue record.
package com.adjust.sdk;

/**
 * Keeps only the fields that Adjust.trackAdRevenue logs.
 */
public class AdjustAdRevenue {
    final String source;
    double revenue;
    String currency, network, unit;

    public AdjustAdRevenue(String source) { this.source = source; }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) { this.network = network; }

    public void setAdRevenueUnit(String unit) { this.unit = unit; }
}
