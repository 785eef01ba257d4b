// Stand-in for an Adjust event: token, optional revenue, partner and callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the token, revenue and parameters only for Adjust.trackEvent to log.
 */
public class AdjustEvent {
    final String token;
    final Map<String, String> partnerParameters = new LinkedHashMap<>();
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    double revenue;
    String currency;

    public AdjustEvent(String token) { this.token = token; }

    public void addPartnerParameter(String key, String value) { partnerParameters.put(key, value); }

    public void addCallbackParameter(String key, String value) { callbackParameters.put(key, value); }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
