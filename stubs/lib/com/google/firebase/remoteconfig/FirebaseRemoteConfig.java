// Stand-in for Firebase's FirebaseRemoteConfig: a plain singleton that answers from the defaults set on
// it. Nothing is fetched: fetch() returns a task that has completed successfully, and there are never
// fetched values to activate.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the defaults. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** Nothing is fetched, so the settings change nothing. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch() {
        return new Task<>(true);
    }

    /** Always false: there are no fetched values. */
    public boolean activateFetched() {
        return false;
    }

    /** The default as text, or "" when there is none. */
    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The default as a number (a Number, or a String holding one), or 0 when there is none. */
    public synchronized double getDouble(String key) {
        Object value = defaults.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
