/*
 * Exercises SettingsActivity's sections and the background pieces they control: the preference
 * list, notification alarms and their NotificationReceiver broadcasts, the boot receiver, the
 * widget list factory and provider, Firebase sign-in for sync, and the messaging service. Most
 * tests open a section by clicking its position in settings_list and tap preference rows as a user
 * would. They then check stored preferences, scheduled alarms, notifications posted under fixed
 * ids and the intents started. Tests that need catalogue data start a MangaSite and stop it in
 * finally, so a failed assertion never leaves it running. signOut after each test clears the
 * Firebase user that the sync tests create.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

import mangasite.MangaSite;

import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.settings.main_screen_categories_fragment.MainScreenCategoriesFragment;
import rk.com.mangaspace.settings.manga_reader_fragment.MangaReaderSettingsFragment;
import rk.com.mangaspace.settings.notifications_fragment.NotificationReceiver;
import rk.com.mangaspace.settings.notifications_fragment.NotificationSettingsFragment;
import rk.com.mangaspace.settings.online_data_sync.OnlineDataSyncSettingsFragment;
import rk.com.mangaspace.settings.version_number_fragment.VersionNumberSettingsFragment;
import rk.com.mangaspace.services.firebase_cloud_messaging.MangaSpaceFirebaseMessagingService;
import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;
import rk.com.mangaspace.services.intent_services.MangaSpaceJobIntentService;
import rk.com.mangaspace.settings.widget_fragment.ListViewsService;
import rk.com.mangaspace.settings.widget_fragment.MangaSpaceWidgetProvider;
import rk.com.mangaspace.settings.widget_fragment.WidgetSettingsFragment;

/**
 * The settings screen and its sections, the notices, the widget rows, sync sign-in and
 * the push update notice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every helper uses this one application for preferences, content and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** The settings screen as the drawer opens it, with the given section (list position) open. */
    private PreferenceFragmentCompat openSection(ActivityController<SettingsActivity> controller, int position) {
        SettingsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.settings_list);
        // Positions follow the array in settingsScreenOpensEachSection: 0 categories, 1 reader, 2
        // notifications, 3 sync, 4 widget, 5 version.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The list hides once a section opens, and the section fragment sits in
        // settings_container.
        assertEquals(View.GONE, list.getVisibility());
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private ActivityController<SettingsActivity> settingsScreen() {
        // setup() drives the activity to resumed, so the list has laid-out children to click.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
    }

    @Test
    public void settingsScreenOpensEachSection() throws Exception {
        // The order must match the list positions the screen shows.
        Class<?>[] sections = {MainScreenCategoriesFragment.class, MangaReaderSettingsFragment.class,
                NotificationSettingsFragment.class, OnlineDataSyncSettingsFragment.class,
                WidgetSettingsFragment.class, VersionNumberSettingsFragment.class};
        ActivityController<SettingsActivity> controller = settingsScreen();
        for (int i = 0; i < sections.length; i++) {
            PreferenceFragmentCompat section = openSection(controller, i);
            assertEquals(sections[i], section.getClass());
            assertTrue(section.getPreferenceScreen().getPreferenceCount() > 0);
            // Only the last section, version, is checked for the package versionName as its first
            // preference's summary.
            if (i == sections.length - 1) {
                Preference version = section.getPreferenceScreen().getPreference(0);
                assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                        version.getSummary().toString());
            }
            // Back closes the section and shows the list again, so the same controller can open
            // the next position.
            controller.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.settings_list).getVisibility());
        }
    }

    /** Taps the row of the preference with the given key, as the user would. */
    private void tapRow(PreferenceFragmentCompat section, String key) {
        Preference preference = section.findPreference(key);
        RecyclerView rows = section.getListView();
        // Only rows currently laid out are searched, so a preference scrolled off-screen ends in
        // the AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows carry no key, so each row is matched by identity against the adapter's item at
            // its position.
            if (((PreferenceGroupAdapter) rows.getAdapter())
                    .getItem(rows.getChildAdapterPosition(row)) == preference) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void readerOrientationChangeUpdatesSummaryAndStoredValue() {
        PreferenceFragmentCompat section = openSection(settingsScreen(), 1);
        String key = app.getString(R.string.reader_orientation);
        // With nothing stored the summary reads "vertical"; choosing list item 1 switches it to
        // "horizontal".
        assertEquals("vertical", section.findPreference(key).getSummary().toString());
        tapRow(section, key);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("horizontal", section.findPreference(key).getSummary().toString());
        // Summary and stored value change together, and the stored value is the horizontal
        // resource string.
        assertEquals(app.getString(R.string.horizontal),
                PreferenceManager.getDefaultSharedPreferences(app).getString(key, ""));
    }

    /**
     * Field initialisers run in declaration order, so app is already set when these services are
     * fetched.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** The alarm whose broadcast carries the given action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        // Alarms are matched by the action of the intent inside their PendingIntent, and the first
        // match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null" instead of throwing, so the contains
        // checks fail with a readable message.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void latestReleasesNoticeArmsAlarmAtPickedTimeAndPostsTodaysReleases() throws Exception {
        MangaSite site = TestSupport.startDemoSite();
        try {
            PreferenceFragmentCompat section = openSection(settingsScreen(), 2);
            // Tapping the latest-releases row opens a time picker, where 7:05 is set and
            // confirmed.
            tapRow(section, app.getString(R.string.latest_releases_notification_key));
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(7, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The summary shows the picked time zero-padded as "07:05".
            assertTrue(section.findPreference(app.getString(R.string.latest_releases_notification_key))
                    .getSummary().toString().contains("07:05"));
            ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("rk.com.mangaspace.latest_releases_notification");
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(5, at.get(Calendar.MINUTE));
            // The trigger must lie in the future at 07:05, so if that time has already passed
            // today the alarm must be for the next day.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

            // Sending the PendingIntent delivers the broadcast the alarm would.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            // the broadcast is held while the releases are fetched, so the process may not be ended
            BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream().map(ShadowApplication.Wrapper::getBroadcastReceiver)
                    .filter(NotificationReceiver.class::isInstance).findFirst().get();
            // The receiver's pending result keeps the broadcast open, and its future is not done
            // until the notice is posted.
            Future<?> broadcast = ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture();
            assertFalse(broadcast.isDone());
            // Notification id 1 carries the latest-releases notice, and the broadcast future
            // finishes only after it appears.
            TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
            assertTrue(broadcast.isDone());
            String listed = text(shadowOf(notifications).getNotification(1));
            // The notice lists the three manga the test expects and neither of the two it
            // excludes.
            assertTrue(listed, listed.contains("Iron Lotus") && listed.contains("The Noodle Detective")
                    && listed.contains("Moonlit Archive"));
            assertTrue(listed, !listed.contains("Ember Knights") && !listed.contains("Letters to Autumn"));
        } finally {
            site.stop();
        }
    }

    private void addFavorite(String name) {
        ContentValues values = new ContentValues();
        // Favorites are matched by name in these tests; author and a one-byte image only fill the
        // other columns.
        values.put("favorites_name", name);
        values.put("favorites_author", "someone");
        values.put("favorites_image", new byte[]{1});
        app.getContentResolver().insert(FavoritesContract.favoritesUri, values);
    }

    /** Sends the broadcast the alarm of this notice sends. */
    private void fire(String action) {
        // The explicit component sends straight to NotificationReceiver without going through an
        // alarm.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction(action));
    }

    @Test
    public void favoritesNoticesPostOnlyFavoritesAndHourlyCheckPostsEachOnce() throws Exception {
        MangaSite site = TestSupport.startDemoSite();
        try {
            addFavorite("Iron Lotus");
            addFavorite("Ember Knights");
            fire("rk.com.mangaspace.favorites_notification");
            TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(2) != null);
            String listed = text(shadowOf(notifications).getNotification(2));
            assertTrue(listed, listed.contains("Iron Lotus"));
            // Of the two favorites only Iron Lotus is listed in id 2, and the favorites action
            // posts no latest-releases notice under id 1.
            assertTrue(listed, !listed.contains("Ember Knights") && !listed.contains("Moonlit Archive"));
            assertNull(shadowOf(notifications).getNotification(1));

            fire("rk.com.mangaspace.hourly_favorites_notification");
            TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(3) != null);
            // The hourly check posts id 3 and re-arms its own alarm.
            assertTrue(text(shadowOf(notifications).getNotification(3)).contains("Iron Lotus"));
            assertNotNull(alarmFor("rk.com.mangaspace.hourly_favorites_notification"));
            // Clearing the posted notices lets the later check see whether id 3 is posted again.
            notifications.cancelAll();

            // The same chapter again: nothing. The notices' tasks run one after another, so once
            // the latest-releases notice that follows is posted, the second check has finished.
            fire("rk.com.mangaspace.hourly_favorites_notification");
            fire("rk.com.mangaspace.latest_releases_notification");
            TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
            // The repeated hourly check met the same chapter already notified, so nothing new
            // appears under id 3.
            assertNull(shadowOf(notifications).getNotification(3));
        } finally {
            site.stop();
        }
    }

    @Test
    public void bootReArmsStoredTimes() {
        // commit() writes synchronously, so the receiver reads these times when the boot broadcast
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.notification_time_latests_releases), "07:05")
                .putString(app.getString(R.string.notification_time_favorites), "18:30")
                .putBoolean(app.getString(R.string.hourly_favorites_check_key), true).commit();
        // Boot re-arms from the stored strings: both alarms land in the future at the stored hour
        // and minute, and the hourly alarm exists because its flag is true.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(alarmFor("rk.com.mangaspace.latest_releases_notification").triggerAtTime);
        Calendar favorites = Calendar.getInstance();
        favorites.setTimeInMillis(alarmFor("rk.com.mangaspace.favorites_notification").triggerAtTime);
        assertEquals("07:05", String.format("%02d:%02d", latest.get(Calendar.HOUR_OF_DAY), latest.get(Calendar.MINUTE)));
        assertEquals("18:30", String.format("%02d:%02d", favorites.get(Calendar.HOUR_OF_DAY), favorites.get(Calendar.MINUTE)));
        assertTrue(latest.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(favorites.getTimeInMillis() > System.currentTimeMillis());
        assertNotNull(alarmFor("rk.com.mangaspace.hourly_favorites_notification"));
    }

    private static final String LATEST_WIDGET = "rk.com.mangaspace.listviewservice.latest_releases_widget";
    private static final String FAVORITES_WIDGET = "rk.com.mangaspace.listviewservice.favorites_widget";

    /** The loaded list of the widget that the provider binds with this action (by the widget setting). */
    private RemoteViewsService.RemoteViewsFactory widgetList(String action) {
        // The factory is built as a widget host would build it: create the service, get the
        // factory for the bound intent, then call onDataSetChanged to load the rows.
        Intent bound = new Intent(app, ListViewsService.class).setAction(action);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ListViewsService.class, bound)
                .create().get().onGetViewFactory(bound);
        factory.onDataSetChanged();
        return factory;
    }

    /** Each row's text, then after " > " the manga name that a tap on the row sends. */
    private List<String> widgetRows(RemoteViewsService.RemoteViewsFactory factory) {
        // The tag id of fillInIntent is looked up by name in the framework's resources at run
        // time.
        int fillInIntent = Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews views = factory.getViewAt(i);
            views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the widget's list applies it
            TextView row = (TextView) views.apply(app, new FrameLayout(app));
            // The row's fill-in response gives the tap intent, whose mangaNameWidget extra names
            // the manga opened.
            Intent tap = ((RemoteViews.RemoteResponse) row.getTag(fillInIntent)).getLaunchOptions(row).first;
            // A row reads like "Moonlit Archive  2 > Moonlit Archive": the row text, " > ", then
            // that extra.
            rows.add(row.getText() + " > " + tap.getStringExtra("mangaNameWidget"));
        }
        return rows;
    }

    @Test
    public void widgetListsTodaysReleasesOrTodaysFavorites() throws Exception {
        MangaSite site = TestSupport.startDemoSite();
        try {
            List<String> latest = widgetRows(widgetList(LATEST_WIDGET));
            // Three rows appear, in the order the site lists today's releases.
            assertEquals(3, latest.size());
            assertTrue(latest.toString(), latest.get(0).startsWith("Iron Lotus")
                    && latest.get(1).startsWith("The Noodle Detective") && latest.get(2).startsWith("Moonlit Archive"));

            addFavorite("The Noodle Detective");
            addFavorite("Ember Knights");
            List<String> favorites = widgetRows(widgetList(FAVORITES_WIDGET));
            // Only favorites with a release today get a row, so Ember Knights is left out.
            assertEquals(1, favorites.size());
            assertTrue(favorites.get(0), favorites.get(0).startsWith("The Noodle Detective"));
        } finally {
            site.stop();
        }
    }

    @Test
    public void widgetRowsKeptOnADayWithoutReleasesStillOpenTheirOwnManga() throws Exception {
        MangaSite site = TestSupport.startDemoSite();
        addFavorite("Moonlit Archive");
        // Both factories load their rows while today's releases exist, and then the site is
        // stopped.
        RemoteViewsService.RemoteViewsFactory latest = widgetList(LATEST_WIDGET);
        RemoteViewsService.RemoteViewsFactory favorites = widgetList(FAVORITES_WIDGET);
        site.stop();
        // the next refresh finds nothing released today, so the rows shown stay
        site = TestSupport.startSite(TestSupport.demoCatalogueCopy(temp.newFolder(), catalogue -> {
            JSONArray manga = catalogue.getJSONArray("manga");
            for (int m = 0; m < manga.length(); m++) {
                JSONArray chapters = manga.getJSONObject(m).getJSONArray("chapters");
                for (int c = 0; c < chapters.length(); c++) {
                    // Every chapter released today is moved thirty days back, so no release is
                    // left for today.
                    if (chapters.getJSONObject(c).getInt("releasedDaysAgo") == 0) chapters.getJSONObject(c).put("releasedDaysAgo", 30);
                }
            }
        }));
        try {
            // Refreshing against the edited catalogue keeps the earlier rows, and each row's tap
            // still names its own manga.
            latest.onDataSetChanged();
            favorites.onDataSetChanged();
            // Row text is the manga name, two spaces and the chapter number.
            assertEquals(Arrays.asList("Iron Lotus  3 > Iron Lotus", "The Noodle Detective  4 > The Noodle Detective",
                    "Moonlit Archive  2 > Moonlit Archive"), widgetRows(latest));
            assertEquals(Arrays.asList("Moonlit Archive  2 > Moonlit Archive"), widgetRows(favorites));
        } finally {
            site.stop();
        }
    }

    @Test
    public void widgetSourcesAreExclusive() {
        PreferenceFragmentCompat section = openSection(settingsScreen(), 4);
        Preference favorites = section.findPreference(app.getString(R.string.favorites_widget_key));
        // Turning the latest-releases switch on disables the favorites switch, and turning it off
        // enables it again, so only one source is on at a time.
        tapRow(section, app.getString(R.string.latest_releases_widget_key));
        assertFalse(favorites.isEnabled());
        tapRow(section, app.getString(R.string.latest_releases_widget_key));
        assertTrue(favorites.isEnabled());
    }

    @Test
    public void widgetRescheduleAlarmRefreshesWidgetAndArmsNextCheck() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.latest_releases_widget_key), true).commit();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A widget instance must exist before the provider has anything to push views to.
        int widgetId = shadowOf(widgets).createWidget(MangaSpaceWidgetProvider.class, R.layout.manga_space_widget_provider);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs are cleared first, so the job found under id 1 can only come from this run.
        jobs.cancelAll();
        TestSupport.forgetJobIntentServiceEnqueuers();

        Intent reschedule = new Intent(app, MangaSpaceIntentService.class)
                .setAction("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
        // startCommand delivers the reschedule action; the next WIDGET_RESCHEDULE alarm is armed
        // off the main thread, so the test polls for it.
        Robolectric.buildService(MangaSpaceIntentService.class, reschedule).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> alarmFor("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE") != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        alarm.operation.send();
        // The 300 ms of clock lets the broadcast's work and the widget update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // the provider pushed its views (the list and its empty view) and queued the next check
        ListView list = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.list_view_widget);
        assertNotNull(list.getEmptyView());
        // The next check is queued as job 1, which targets MangaSpaceJobIntentService.
        assertEquals(MangaSpaceJobIntentService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void syncSwitchSignsInShowsNameAndSignsOut() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        PreferenceFragmentCompat section = openSection(controller, 3);
        String key = app.getString(R.string.online_reader_data_sync_key);
        // Tapping the switch while it is off starts sign-in for result.
        tapRow(section, key);

        // Robolectric runs no started activity: run the stand-in sign-in screen on the intent and
        // hand its result back as Android would.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(StandInSignInActivity.class, new Intent(started.intent)).create().get();
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful sign-in, the title becomes the signed-in user's display name.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getDisplayName(),
                section.findPreference(key).getTitle().toString());
        assertEquals(app.getString(R.string.signed_in_successfully), ShadowToast.getTextOfLatestToast());

        // A second tap turns sync off and signs the user out.
        tapRow(section, key);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void syncAndWidgetSwitchesStillActAfterTheirSectionsViewIsMadeAgain() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        // The click handlers must still work after the section's view is destroyed and built
        // again.
        PreferenceFragmentCompat sync = remadeView(controller, openSection(controller, 3));
        tapRow(sync, app.getString(R.string.online_reader_data_sync_key));
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        controller.get().onBackPressed();
        PreferenceFragmentCompat widget = remadeView(controller, openSection(controller, 4));
        tapRow(widget, app.getString(R.string.latest_releases_widget_key));
        assertFalse(widget.findPreference(app.getString(R.string.favorites_widget_key)).isEnabled());
    }

    /** The section with its view destroyed and made again, as on a return through the back stack. */
    private static PreferenceFragmentCompat remadeView(ActivityController<SettingsActivity> controller, PreferenceFragmentCompat section) {
        // commitNow runs each transaction at once, so detach destroys the view before attach
        // builds it again.
        controller.get().getSupportFragmentManager().beginTransaction().detach(section).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(section).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return section;
    }

    @Test
    public void timePickedAfterARotationStillArmsTheNotice() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        tapRow(openSection(controller, 2), app.getString(R.string.latest_releases_notification_key));
        // recreate() rebuilds the activity while the time picker is showing; the restored picker
        // must still store the time and arm the alarm.
        controller.recreate();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.notification_time_latests_releases), ""));
        assertNotNull(alarmFor("rk.com.mangaspace.latest_releases_notification"));
    }

    @Test
    public void cancelledSignInTurnsSyncBackOff() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        PreferenceFragmentCompat section = openSection(controller, 3);
        String key = app.getString(R.string.online_reader_data_sync_key);
        tapRow(section, key);
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A cancel with no data is the failed sign-in case.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The switch and the stored flag both go back to false, and the default true passed to
        // getBoolean makes a missing key fail.
        assertFalse(((TwoStatePreference) section.findPreference(key)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, true));
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushUpdateMessagePostsUpdateNotice() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "mangaspace").putExtra("MangaSpaceUpdate", "Version 2 is out");
        // The service reads the update text from the MangaSpaceUpdate extra; the assertion runs
        // with no wait, so notice id 5 must already be posted when startCommand returns.
        Robolectric.buildService(MangaSpaceFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertEquals("Version 2 is out", text(shadowOf(notifications).getNotification(5)));
    }
}
