/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: not served by any registry here. The
 * sender and data of the Intent that started the FirebaseMessagingService stand-in.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
