// Stand-in for MAX's reward (no label is configured).
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() { return ""; }
}
