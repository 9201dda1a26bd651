/*
 * Builds the app-update notification. On Android O and later, the constructor registers a quiet,
 * low-importance channel. buildNotification then returns a builder whose tap opens the app's Play
 * Store page. The caller builds the notification and posts it through getNotificationManager, as
 * the messaging service does with id 5. The builder's channel id must match the id registered in
 * createChannel, because on O and later a notification posted to an unregistered channel is not
 * shown.
 */
package rk.com.mangaspace.services.firebase_cloud_messaging;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import rk.com.mangaspace.R;

public class UpdateNotifier extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager. createChannel reaches it through that getter while
     * the constructor is still running.
     */
    private NotificationManager notificationManager;

    public UpdateNotifier(Context context) {
        super(context);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            createChannel();
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(){
        // With low importance and lights, vibration and sound turned off, the update notice stays
        // silent. VISIBILITY_PRIVATE hides its content on a secure lock screen.
        NotificationChannel notificationChannel=new NotificationChannel("channel 5","Update Notification", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null,null);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getNotificationManager(){
        if(notificationManager==null){
            notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }



    public NotificationCompat.Builder buildNotification(String title,String body){
        // The store link is built from the running package name, so it follows whatever package id
        // the app is installed under.
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
        Bitmap largeIcon=BitmapFactory.decodeResource(getResources(), R.drawable.transperent_logo_blue);

        int smallIcon;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            smallIcon=R.drawable.notification_white_icon_xml;
        }else{
            smallIcon=R.drawable.transperent_logo_white;
        }

        NotificationCompat.Builder notificationCompatBuilder=new NotificationCompat.Builder(getApplicationContext(),"channel 5")
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setDefaults(16)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(),1,intent,PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(smallIcon);

        // The large logo is attached only on Android N and later; older versions show just the
        // small icon.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            notificationCompatBuilder.setLargeIcon(largeIcon);
        }
                 // Auto-cancel removes the notice once the user taps through to the store.
                 notificationCompatBuilder.setAutoCancel(true);

       return notificationCompatBuilder;

    }

}
