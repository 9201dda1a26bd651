/*
 * Receives Firebase Cloud Messaging messages and logs each sender. When the data payload has a
 * MangaSpaceUpdate key, it shows an update notification through UpdateNotifier, with that key's
 * value as the body. Messages with no data, or with data but no such key, are only logged.
 */
package rk.com.mangaspace.services.firebase_cloud_messaging;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MangaSpaceFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag=MangaSpaceFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        Log.i(logTag, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.i(logTag, "Message data payload: " + remoteMessage.getData());

            Map<String, String> payLoadMap =new HashMap<>(remoteMessage.getData());


            if(payLoadMap.containsKey("MangaSpaceUpdate")) {


                UpdateNotifier updateNotifier=new UpdateNotifier(MangaSpaceFirebaseMessagingService.this);
                NotificationCompat.Builder notificationBuilder=updateNotifier.buildNotification("New version",payLoadMap.get("MangaSpaceUpdate"));


                // Each update notification is posted with the fixed id 5, so a newer one replaces
                // any earlier update notice that is still showing.
                updateNotifier.getNotificationManager().notify(5,notificationBuilder.build());


            }

            }

    }
}
