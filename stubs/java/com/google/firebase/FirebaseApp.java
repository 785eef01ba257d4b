// Stand-in for Firebase's app object: keeps the application Context that initializeApp gets, for the
// other Firebase stand-ins (there is no backend).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp app;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        return app = new FirebaseApp(context.getApplicationContext());
    }

    public static FirebaseApp getInstance() {
        if (app == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return app;
    }

    public Context getApplicationContext() { return context; }
}
