// Stand-in for Firebase Remote Config's settings: only the minimum fetch interval.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    long minimumFetchInterval;

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            settings.minimumFetchInterval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() { return settings; }
    }
}
