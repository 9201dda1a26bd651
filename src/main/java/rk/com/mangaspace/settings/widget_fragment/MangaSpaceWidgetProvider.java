package rk.com.mangaspace.settings.widget_fragment;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import rk.com.mangaspace.R;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;
import rk.com.mangaspace.services.intent_services.MangaSpaceJobIntentService;

/**
 * Refreshes the widget lists and schedules the next update check.
 */
public class MangaSpaceWidgetProvider extends AppWidgetProvider {

    /* Tag for logging */
    private static final String TAG = MangaSpaceWidgetProvider.class.getSimpleName();

    /* Network checker for checking live network connection */
    private NetworkChecker networkChecker = new NetworkChecker();

    /**
     * Triggered when the widget is enabled for the first time.
     * @param context of the application
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Triggered when the last widget is removed.
     * @param context of the application
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Receives broadcast intents
     * @param context of the application
     * @param intent to be processed
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The custom reschedule broadcast carries no widget ids, so the ids of all placed widgets
        // are looked up before calling onUpdate.
        if (action != null){ // reschedule intent
            if (action.equals("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE")){
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                        MangaSpaceWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                this.onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
        // Always reached, so the standard widget actions are still dispatched by the superclass.
        super.onReceive(context, intent);
    }

    /**
     * Triggered when the widget updates.
     * Restarts the update check scheduler.
     * @param context of the application
     * @param appWidgetManager manager for managing app widgets
     * @param appWidgetIds ids of all the widgets
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        /* Update the widget */
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The lists are only refreshed when one widget source is on. Rescheduling below still runs
        // when neither is on.
        if (sharedPreferences.getBoolean(context.getString(R.string.latest_releases_widget_key),
                false) ||
                sharedPreferences.getBoolean(context.getString(R.string.favorites_widget_key),
                        false)){

            /* Update the widget with latest items/favorites */
            if (networkChecker.isOnline(context)) {

                for (int widgetId : appWidgetIds) {

                    /* Calling 'RemoteViewsFactory' and setting the actions */
                    Intent listViewsServiceIntent = new Intent(context, ListViewsService.class);
                    // Latest releases wins if both keys are true. The widget settings screen
                    // disables the other switch, so normally only one is set.
                    if (sharedPreferences.getBoolean(
                            context.getString(R.string.latest_releases_widget_key), false))
                        listViewsServiceIntent.setAction(
                                "rk.com.mangaspace.listviewservice.latest_releases_widget");
                    else if (sharedPreferences.getBoolean(
                            context.getString(R.string.favorites_widget_key), false))
                        listViewsServiceIntent.setAction(
                                "rk.com.mangaspace.listviewservice.favorites_widget");

                    /* Updating the widgets remote view */
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.manga_space_widget_provider);
                    views.setRemoteAdapter(R.id.list_view_widget, listViewsServiceIntent);
                    views.setEmptyView(R.id.list_view_widget, R.id.widget_manga_product_name);

                    /* Sending out the broadcast for updating the widget */
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view_widget);
                    // Handler() binds to the calling thread's looper. The views are pushed 200 ms
                    // after the data change notification.
                    new Handler().postDelayed(() ->
                            appWidgetManager.updateAppWidget(widgetId, views), 200);

                }

            } else {
                Log.i(TAG, "no network for widget update");
            }
        }

        /* Update the scheduler for update check only if the widget exists */
        if (appWidgetIds.length > 0) {

            /* Start the service to schedule for the next update */
            final Intent rescheduleIntent = new Intent(context, MangaSpaceIntentService.class);
            rescheduleIntent.setAction(
                    "rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
            // From Android O (API 26) background services cannot be started freely, so the work
            // goes through the job intent service. Job id 1 must stay the same for all work of
            // that class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MangaSpaceJobIntentService.enqueueWork(
                        context, MangaSpaceJobIntentService.class,
                        1,
                        rescheduleIntent);
            } else {
                context.startService(rescheduleIntent);
            }
            Log.i(TAG, "widget updated");
        } else
            Log.i(TAG, "no widget to reschedule");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
