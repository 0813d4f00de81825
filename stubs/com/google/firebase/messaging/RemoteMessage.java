// Stands in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging, which no
// registry serves here. Plain stand-in: a message is its data map; the public constructor lets a
// run build the message it delivers. No push service sends it, so it has no sender (getFrom null).
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }
}
