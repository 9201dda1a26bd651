/*
 * Robolectric tests that run the catalogue screens against a local demo manga site and check which
 * manga they list. They cover the all-manga grid, the genre list with its detail in one and two
 * panes, and the fallback from a refreshed catalogue file to the bundled one. They also run the
 * scheduled refresh job from end to end. That test carries out by hand what JobScheduler does for
 * a JobIntentService, using a recording scheduler shadow to capture the enqueued job and its work.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import mangasite.MangaSite;
import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesDetailActivity;
import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesMasterActivity;
import rk.com.mangaspace.model.GenreList;
import rk.com.mangaspace.services.intent_services.MangaSpaceJobIntentService;
import rk.com.mangaspace.services.job_services.local_json_update.JsonUpdateJobService;
import rk.com.mangaspace.settings.widget_fragment.MangaSpaceWidgetProvider;

/**
 * The all-manga grid, the genres (one and two panes) and the catalogue refresh job.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    /**
     * The seven manga of the bundled catalogue in grid order; the refresh test expects these plus
     * one more at the end.
     */
    private static final List<String> BUNDLED = Arrays.asList("Iron Lotus", "The Noodle Detective", "Moonlit Archive",
            "Ember Knights", "Letters to Autumn", "Skyward Caravan", "Pocket Robot Summer");

    /**
     * Holds the catalogue copy used by the refresh test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MangaSite site;

    @After
    public void stopSite() {
        // One test starts no site and reads only local files, so site may be null here.
        if (site != null) site.stop();
    }

    @Test
    public void allMangaGridListsTheBundledCatalogueAndATapOpensTheInfoScreen() throws Exception {
        site = TestSupport.startDemoSite();
        MangaListActivity activity = Robolectric.buildActivity(MangaListActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.manga_list_recycler);

        assertEquals(BUNDLED, MainScreenTest.names(grid, R.id.manga_list_manga_title));
        // Position 1 is the second row, The Noodle Detective, and the started intent must carry
        // its id.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("the-noodle-detective", info.getStringExtra("manga_id"));
    }

    @Test
    public void aGenreTapListsOnlyThatGenresManga() throws Exception {
        site = TestSupport.startDemoSite();
        CategoriesMasterActivity master = Robolectric.buildActivity(CategoriesMasterActivity.class).setup().get();

        tapGenre(master.findViewById(R.id.recyclerview_categories), "Comedy");
        // Lets main-looper work posted with delays of up to 300 ms run, so the tap has started the
        // detail screen before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The master starts the detail screen for a result. Robolectric records the intent but
        // does not launch the activity, so the next line builds it by hand.
        Intent detailIntent = shadowOf(master).getNextStartedActivityForResult().intent;
        CategoriesDetailActivity detail = Robolectric.buildActivity(CategoriesDetailActivity.class, detailIntent).setup().get();

        assertEquals("Comedy", ((TextView) detail.findViewById(R.id.categories_detail_category_name)).getText().toString());
        assertEquals(Arrays.asList("The Noodle Detective", "Pocket Robot Summer"),
                MainScreenTest.names(detail.findViewById(R.id.categories_detail_recycler), R.id.categories_detail_manga_title));
    }

    @Test
    public void aGenreReadsTheBundledCatalogueOnceTheRefreshedFileIsGone() throws Exception {
        // The refreshed catalogue is kept in the app's files directory under this name.
        File refreshed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "all_manga_updated.json");
        // The refreshed file holds a single Comedy manga; if the genre screen lists only that one,
        // the file is preferred over the bundled catalogue.
        Files.write(refreshed.toPath(), ("[{\"name\":\"Paper Lantern Express\",\"id\":\"paper-lantern-express\","
                + "\"cover\":\"\",\"author\":\"Iris Bell\",\"genre\":\"Comedy\"}]").getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("Paper Lantern Express"), genreDetail("Comedy"));

        // With the file gone, the same genre shows the two bundled Comedy manga again.
        assertTrue(refreshed.delete());
        assertEquals(Arrays.asList("The Noodle Detective", "Pocket Robot Summer"), genreDetail("Comedy"));
    }

    private static List<String> genreDetail(String genre) {
        // Builds the detail screen straight from a genre name, with no master screen in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesDetailActivity.class).putExtra("category", genre);
        CategoriesDetailActivity detail = Robolectric.buildActivity(CategoriesDetailActivity.class, intent).setup().get();
        return MainScreenTest.names(detail.findViewById(R.id.categories_detail_recycler), R.id.categories_detail_manga_title);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onALandscapeTabletAGenreFillsTheDetailPane() throws Exception {
        site = TestSupport.startDemoSite();
        // Built step by step instead of with setup, so that the window is made visible only after
        // the looper has run.
        ActivityController<CategoriesMasterActivity> screen =
                Robolectric.buildActivity(CategoriesMasterActivity.class).create().start().postCreate(null).resume();
        // the list lays out no row before its window shows, however long that takes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CategoriesMasterActivity master = screen.visible().get();
        RecyclerView genres = master.findViewById(R.id.recyclerview_categories_master_sw600dp_landscape);

        // the first genre opens by itself, a tap on another replaces it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first genre of the list, opened without a tap, lists two manga.
        assertEquals(Arrays.asList("Iron Lotus", "Ember Knights"), detailPane(master));
        tapGenre(genres, "Fantasy");
        shadowOf(Looper.getMainLooper()).idle();
        // Fantasy's three manga replace the first genre's two in the same pane.
        assertEquals(Arrays.asList("Moonlit Archive", "Ember Knights", "Skyward Caravan"), detailPane(master));
        assertEquals(View.VISIBLE, master.findViewById(R.id.categories_master_sw600dp_landscape_detail_container).getVisibility());
        // The pane's progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, master.findViewById(R.id.categories_master_sw600dp_landscape_detail_progress_bar).getVisibility());
    }

    @Test
    @Config(shadows = CatalogueScreensTest.RecordingJobScheduler.class)
    public void theScheduledCatalogueJobWritesTheSitesCatalogueForTheGrid() throws Exception {
        // The recorded lists are static and shared by every test in the class, so they are emptied
        // first.
        RecordingJobScheduler.jobs.clear();
        RecordingJobScheduler.work.clear();
        TestSupport.forgetJobIntentServiceEnqueuers();
        // The site serves the demo catalogue plus one extra manga, so the job's download differs
        // from the bundled file.
        site = TestSupport.startSite(catalogueWithExtraManga("Paper Lantern Express"));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SwipeRefreshLayout refresh = main.get().findViewById(R.id.main_swipe_refresh_layout);
        // Waits for the main screen's first load to end before the grid is opened.
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        // opened once before the job: a later opening must read the refreshed catalogue
        assertEquals(BUNDLED, gridNames());

        // the alarm the launcher's scheduling set starts the job service
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm, which must start JsonUpdateJobService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent jobIntent = shadowOf(app).getNextStartedService();
        assertEquals(JsonUpdateJobService.class.getName(), jobIntent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        JsonUpdateJobService jobService = Robolectric.buildService(JsonUpdateJobService.class, jobIntent).create().startCommand(0, 1).get();
        // it hands the work on and so has finished: the dispatcher may run it again
        assertTrue(shadowOf(jobService).isStoppedBySelf());

        // the widget enqueues work for the same JobIntentService: it must use the same job id
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MangaSpaceWidgetProvider.class, R.layout.manga_space_widget_provider);
        assertEquals(2, RecordingJobScheduler.jobs.size());
        assertEquals(RecordingJobScheduler.jobs.get(0).getId(), RecordingJobScheduler.jobs.get(1).getId());

        // Runs the first recorded job with the work item that was recorded with it.
        JobInfo job = RecordingJobScheduler.jobs.get(0);
        assertEquals(MangaSpaceJobIntentService.class.getName(), job.getService().getClassName());
        runJob(job, RecordingJobScheduler.work.get(0));

        String written = new String(Files.readAllBytes(new File(app.getFilesDir(), "all_manga_updated.json").toPath()),
                StandardCharsets.UTF_8);
        // Eight entries: the seven bundled manga plus the one the site added.
        assertEquals(8, new JSONArray(written).length());
        List<String> expected = new ArrayList<>(BUNDLED);
        expected.add("Paper Lantern Express");
        // A new grid opened after the job lists the extra manga last, so it reads the file the job
        // wrote.
        assertEquals(expected, gridNames());
    }

    /** Opens the all-manga grid as the drawer does and returns its manga names. */
    private static List<String> gridNames() {
        MangaListActivity activity = Robolectric.buildActivity(MangaListActivity.class).setup().get();
        return MainScreenTest.names(activity.findViewById(R.id.manga_list_recycler), R.id.manga_list_manga_title);
    }

    private static void tapGenre(RecyclerView genres, String genre) {
        int position = new GenreList().getGenres().indexOf(genre);
        // Rows are found by the genre's index in GenreList, so the adapter must list the genres in
        // that same order.
        genres.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.activity_categories_list_item_linear_layout_internal_container).performClick();
    }

    private static List<String> detailPane(CategoriesMasterActivity master) {
        View pane = master.getSupportFragmentManager().findFragmentById(R.id.categories_master_sw600dp_landscape_detail_container).getView();
        return MainScreenTest.names(pane.findViewById(R.id.categories_detail_two_pane_fragment_recycler),
                R.id.categories_detail_two_pane_manga_title);
    }

    /** A copy of the demo catalogue with one more manga at its end. */
    private File catalogueWithExtraManga(String name) throws Exception {
        // The added manga reuses an existing cover path, with genre Adventure and reading
        // direction LTR.
        return TestSupport.demoCatalogueCopy(temp.newFolder(), catalogue -> catalogue.getJSONArray("manga").put(new JSONObject()
                .put("name", name).put("author", "Iris Bell").put("genres", new JSONArray().put("Adventure"))
                .put("readingDirection", "LTR").put("cover", "covers/iron-lotus.jpg")));
    }

    /**
     * What JobScheduler does with an enqueued JobIntentService job, which Robolectric doesn't run:
     * binds the service, starts the job and hands it the enqueued work until it is complete.
     */
    private static void runJob(JobInfo job, JobWorkItem work) throws Exception {
        // One work item: dequeueWork hands it out once and then returns null, which tells the
        // service that no work is left.
        Queue<JobWorkItem> queue = new ConcurrentLinkedQueue<>(Arrays.asList(work));
        AtomicBoolean completed = new AtomicBoolean();
        // A dynamic proxy implements the callback interface. completeWork marks the job as done,
        // and every other callback is answered with null.
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "dequeueWork": return queue.poll();
                        case "completeWork": completed.set(true); return true;
                        default: return null;
                    }
                });
        Binder binder = new Binder();
        // The interface is attached locally, so asInterface on this binder returns the proxy
        // itself instead of a remote stub.
        binder.attachInterface(callback, IJobCallback.class.getName());
        // The id and extras come from the enqueued JobInfo; the other arguments take fixed values.
        JobParameters parameters = new JobParameters(binder, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, true, false, false, null, null, null);

        MangaSpaceJobIntentService service = Robolectric.buildService(MangaSpaceJobIntentService.class).create().get();
        // onBind returns the service's job binder, and startJob on it begins pulling work from the
        // callback.
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(parameters);
        // Blocks until the service reports the work as complete.
        TestSupport.waitUntil(completed::get);
    }

    /** Robolectric's JobScheduler, also keeping each enqueued job with its work item. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        /**
         * Parallel lists: the job at index i was enqueued with the work item at index i.
         */
        static final List<JobInfo> jobs = new ArrayList<>();
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.add(job);
            work.add(item);
            // Passes the call on to Robolectric's scheduler so that its own bookkeeping of the job
            // still happens.
            return super.enqueue(job, item);
        }
    }
}
