// Stand-in for Firebase Crashlytics: keeps the user id it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void setUserId(String id) {
        Log.d("FirebaseCrashlytics", "setUserId " + (userId = id));
    }
}
