// Stand-in for Firebase Installations: one random id, kept in the app's preferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
    public static FirebaseInstallations getInstance() { return new FirebaseInstallations(); }

    public Task<String> getId() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
        // The id here is a 36-character UUID, unlike the 22-character ids of Firebase
        // Installations.
        if (!prefs.contains("id")) prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
        Log.d("FirebaseInstallations", "getId " + prefs.getString("id", ""));
        return Tasks.forResult(prefs.getString("id", ""));
    }
}
