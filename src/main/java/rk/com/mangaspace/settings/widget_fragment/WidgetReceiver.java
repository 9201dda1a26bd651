/*
 * Turns a boot-completed broadcast or a widget reschedule broadcast into a WIDGET_RESCHEDULE
 * broadcast aimed at MangaSpaceWidgetProvider, whose onReceive then runs onUpdate for every widget
 * instance. Null and other actions are ignored.
 */
package rk.com.mangaspace.settings.widget_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action != null) {
            switch (action) {

                case "rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE":
                case Intent.ACTION_BOOT_COMPLETED:

                    /* Forward the reschedule action to the widget provider */
                    Intent rescheduleIntent;

                    if (action.equals(Intent.ACTION_BOOT_COMPLETED))
                        rescheduleIntent = new Intent(context, MangaSpaceWidgetProvider.class);
                    else
                        rescheduleIntent = new Intent(context, MangaSpaceWidgetProvider.class);

                    // The provider refreshes only on this exact action string, so a boot broadcast
                    // is relabelled with it before sending.
                    rescheduleIntent.setAction("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
                    context.sendBroadcast(rescheduleIntent);
                    break;

            }
        }
    }
}
