/*
 * Receives Firebase Cloud Messaging messages and passes each one to the base service's handling,
 * adding nothing of its own.
 */
package seltetec.tilepark;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
