// Stands in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging,
// which no registry serves here. Plain stand-in base class: no push service is behind it; a run
// delivers a message or a token by calling onMessageReceived / onNewToken as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
