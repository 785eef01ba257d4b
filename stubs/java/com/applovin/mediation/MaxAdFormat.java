// Stand-in for MAX's ad formats.
package com.applovin.mediation;

/**
 * Only these four formats exist here.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER"), MREC = new MaxAdFormat("MREC"),
            INTERSTITIAL = new MaxAdFormat("INTER"), REWARDED = new MaxAdFormat("REWARDED");
    private final String label;
    private MaxAdFormat(String label) { this.label = label; }
    public String getLabel() { return label; }
}
