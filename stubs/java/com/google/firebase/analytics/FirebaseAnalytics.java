// Stand-in for Firebase Analytics: logs each event with its parameters while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d("FirebaseAnalytics", "setAnalyticsCollectionEnabled " + (this.enabled = enabled));
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        // Event and parameter names are not checked here, while Firebase Analytics drops names
        // that break its length and character rules.
        TreeMap<String, Object> map = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) map.put(key, params.get(key));
        if (enabled) Log.d("FirebaseAnalytics", "logEvent " + name + " " + map);
    }

    public static class Param {
        public static final String VALUE = "value", CURRENCY = "currency", AD_PLATFORM = "ad_platform",
                AD_SOURCE = "ad_source", AD_FORMAT = "ad_format", AD_UNIT_NAME = "ad_unit_name";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }
}
