/*
 * Receives Firebase Cloud Messaging push messages and passes each one straight to the base
 * handler, adding no handling of its own.
 */
package com.qualalia.android.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LiteFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
