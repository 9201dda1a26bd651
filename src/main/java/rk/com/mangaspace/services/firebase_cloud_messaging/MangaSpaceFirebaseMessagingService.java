package rk.com.mangaspace.services.firebase_cloud_messaging;

import android.support.v4.app.ac;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;

import java.util.HashMap;
import java.util.Map;

public class MangaSpaceFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag=MangaSpaceFirebaseMessagingService.class.getSimpleName();

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void a(c_2 remoteMessage){
        super.a(remoteMessage);
        Log.i(logTag, "From: " + remoteMessage.a());

        // Only a non-empty map is handled; with an empty one the message is just logged by its
        // sender.
        if (remoteMessage.b().size() > 0) {
            Log.i(logTag, "Message data payload: " + remoteMessage.b());

            Map<String, String> payLoadMap =new HashMap<>(remoteMessage.b());


            // The value under "MangaSpaceUpdate" becomes the notification body; other keys are
            // ignored.
            if(payLoadMap.containsKey("MangaSpaceUpdate")) {


                UpdateNotifier updateNotifier=new UpdateNotifier(MangaSpaceFirebaseMessagingService.this);
                ac.c_2 notificationBuilder=updateNotifier.buildNotification("New version",payLoadMap.get("MangaSpaceUpdate"));


                // Fixed id 5, so a later update message replaces the earlier notification instead
                // of adding another.
                updateNotifier.getNotificationManager().notify(5,notificationBuilder.a());


            }

            }

    }
}
