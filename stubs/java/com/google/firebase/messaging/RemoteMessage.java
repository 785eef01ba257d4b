// Stand-in for a Firebase Cloud Messaging message: just its data.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    final Bundle data;

    public RemoteMessage(Bundle data) { this.data = data; }
}
