/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: not served by any registry
 * here, and no push server can be had. A started Service: an Intent with the action
 * com.google.firebase.MESSAGING_EVENT, the sender in its "from" extra and the data as its other
 * String extras, becomes a RemoteMessage handed to onMessageReceived on the main thread. No
 * message is ever dropped by a server, so onDeletedMessages is not called.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Only "from" is dropped here, while the library also drops collapse_key and
                    // extras prefixed with "google.".
                    if (!key.equals("from") && value instanceof String)
                        data.put(key, (String) value);
                }
            }
            // It is called on the main thread here, while the library calls it on a background
            // thread.
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }
}
