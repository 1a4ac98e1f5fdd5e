// Stand-in for Firebase's FirebaseRemoteConfigSettings: its builder takes the developer-mode flag, which
// nothing reads (the stand-in FirebaseRemoteConfig fetches nothing).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings(Builder builder) {
    }

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
