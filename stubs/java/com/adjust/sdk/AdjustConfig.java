// Stand-in for Adjust's SDK configuration: app token, environment and attribution listener.
package com.adjust.sdk;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Ignores the context, and the stored attribution listener is never called here.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    final String appToken;
    final String environment;
    Consumer<AdjustAttribution> attributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(Consumer<AdjustAttribution> listener) {
        attributionChangedListener = listener;
    }
}
