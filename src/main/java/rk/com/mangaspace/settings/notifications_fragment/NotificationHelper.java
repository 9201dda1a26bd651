/*
 * Builds the notifications for three features (latest releases, favorites and an hourly favorites
 * check), each bound to its own notification channel. On Android O and later the constructor
 * registers the three channels through the cached system notification manager. Each builder method
 * names one of those channel ids, so the ids "channel 1" to "channel 3" must stay identical in
 * both places. The builder methods return an unposted NotificationCompat.Builder carrying title,
 * message, icons and auto-cancel, and leave posting to the caller.
 */
package rk.com.mangaspace.settings.notifications_fragment;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import rk.com.mangaspace.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager; on Android O and later the constructor fills it
     * already, through channel creation.
     */
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);

        // Channels exist only from Android O, and the @TargetApi method below calls O-only APIs,
        // so this check keeps older versions from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    /**
     * Registers three channels. The first two are high importance with lights and vibration in the
     * app's primary color; the third is low importance with lights, vibration and sound off.
     * VISIBILITY_PRIVATE hides notification content on a secure lock screen. This runs on every
     * construction; creating a channel whose id already exists does not overwrite settings the
     * user has changed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // create android channel
        NotificationChannel latestReleasesChannel = new NotificationChannel("channel 1",
                "Latest releases", NotificationManager.IMPORTANCE_HIGH);
        latestReleasesChannel.enableLights(true);
        latestReleasesChannel.enableVibration(true);
        latestReleasesChannel.setLightColor(getColor(R.color.colorPrimary));
        latestReleasesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(latestReleasesChannel);

        NotificationChannel favoritesReleasesChannel = new NotificationChannel("channel 2",
                "Favorites", NotificationManager.IMPORTANCE_HIGH);
        favoritesReleasesChannel.enableLights(true);
        favoritesReleasesChannel.enableVibration(true);
        favoritesReleasesChannel.setLightColor(getColor(R.color.colorPrimary));
        favoritesReleasesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(favoritesReleasesChannel);

        NotificationChannel hourlyFavoritesReleasesChannel = new NotificationChannel("channel 3",
                "Hourly Favorites", NotificationManager.IMPORTANCE_LOW);
        hourlyFavoritesReleasesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        hourlyFavoritesReleasesChannel.enableLights(false);
        hourlyFavoritesReleasesChannel.enableVibration(false);
        // A null sound removes the channel's sound, so the hourly channel is silent on Android O
        // and later.
        hourlyFavoritesReleasesChannel.setSound(null, null);
        getNotificationManager().createNotificationChannel(hourlyFavoritesReleasesChannel);
    }

    /**
     * Fetches the system notification manager on first use and returns the same instance
     * afterwards.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * The three builders differ only in channel id and in the int passed to setDefaults. The small icon
     * switches resource at Lollipop.
     */
    public NotificationCompat.Builder buildLatestReleasesNotification(String title, String message) {
        // The large icon is decoded from resources on every call, but it is attached only from
        // Android N (API 24) on.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transperent_logo_blue);
        int smallIcon;
        // The small icon resource is chosen by platform version, with Lollipop as the dividing
        // line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notification_white_icon_xml;
        } else {
            smallIcon = R.drawable.transperent_logo_white;
        }
        // On Android O and later this channel id ties the notification to the high-importance
        // "Latest releases" channel, whose sound, vibration and lights take precedence over
        // setDefaults. BigTextStyle shows the full message when the notification is expanded, and
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel 1")
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }

    public NotificationCompat.Builder buildFavoritesNotification(String title, String message) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transperent_logo_blue);
        int smallIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notification_white_icon_xml;
        } else {
            smallIcon = R.drawable.transperent_logo_white;
        }
        // Same construction as the latest-releases builder, but posted to "channel 2", the
        // high-importance favorites channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel 2")
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }

    public NotificationCompat.Builder buildHourlyFavoritesNotification(String title, String message) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transperent_logo_blue);
        int smallIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.notification_white_icon_xml;
        } else {
            smallIcon = R.drawable.transperent_logo_white;
        }
        // Posts to the low-importance, silent "channel 3"; on Android O and later the channel
        // settings, not the setDefaults value, decide sound and vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel 3")
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(16)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }
}
