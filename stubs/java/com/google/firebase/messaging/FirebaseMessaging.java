// Stand-in for Firebase Cloud Messaging: one random token, kept in the app's preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() { return new FirebaseMessaging(); }

    public Task<String> getToken() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        // The token here never changes once stored, while Cloud Messaging may rotate tokens.
        if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID() + ":" + UUID.randomUUID()).apply();
        Log.d("FirebaseMessaging", "getToken " + prefs.getString("token", ""));
        return Tasks.forResult(prefs.getString("token", ""));
    }
}
