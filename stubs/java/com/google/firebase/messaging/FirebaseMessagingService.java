// Stand-in for Firebase Cloud Messaging's service: a plain Service that logs the messages it receives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FirebaseMessaging", "onMessageReceived " + message.data);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
