// Stand-in for Adjust's attribution record.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network, campaign, trackerToken, trackerName, adgroup, creative;
}
