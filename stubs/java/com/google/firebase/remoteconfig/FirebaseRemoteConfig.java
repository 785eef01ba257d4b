// Stand-in for Firebase Remote Config: there is no server, so fetchAndActivate activates the defaults
// it was given (answering whether that changed anything); getString/getLong read the active values.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    private final Map<String, Object> defaults = new HashMap<>(), active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The interval is only logged.
        Log.d("FirebaseRemoteConfig", "setConfigSettingsAsync minimumFetchInterval=" + settings.minimumFetchInterval + "s");
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        Log.d("FirebaseRemoteConfig", "setDefaultsAsync " + values.size() + " values");
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(defaults);
        active.clear();
        active.putAll(defaults);
        Log.d("FirebaseRemoteConfig", "fetchAndActivate activated=" + changed + " " + active.size() + " values");
        return Tasks.forResult(changed);
    }

    /**
     * Defaults set since the last fetchAndActivate are not seen here, while Remote Config returns
     * a default at once when no active value exists.
     */
    public String getString(String key) {
        return String.valueOf(active.getOrDefault(key, ""));
    }

    /** Parses the active value's text; 0 when it is no number. */
    public long getLong(String key) {
        try {
            return new BigDecimal(getString(key).trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
