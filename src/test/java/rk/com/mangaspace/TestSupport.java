package rk.com.mangaspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Looper;

import android.support.v4.app.JobIntentService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import mangasite.MangaSite;

/**
 * Shared test plumbing: the stand-in site on this machine and waiting for background work.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in site on the given catalogue and points the app's HTTP traffic at it. */
    static MangaSite startSite(File catalogue) throws IOException {
        // The returned site is already routing the app's traffic, and the caller must call stop()
        // on it, as StartApp does in a finally block.
        return MangaSite.start(catalogue).useAsProxy();
    }

    static MangaSite startDemoSite() throws IOException {
        return startSite(MangaSite.demoCatalogue());
    }

    /** Changes a catalogue's catalogue.json. */
    interface CatalogueEdit {
        void apply(JSONObject catalogue) throws JSONException;
    }

    /** A copy of the demo catalogue in the given empty folder, its catalogue.json changed by the edit. */
    static File demoCatalogueCopy(File folder, CatalogueEdit edit) throws IOException, JSONException {
        Path demo = MangaSite.demoCatalogue().toPath();
        Path copy = folder.toPath();
        // Files.walk yields the root first and every folder before its contents, so copying in
        // walk order (the root skipped) creates each subfolder before its files. Files.copy throws
        // if a target already exists, which is why the folder must be empty.
        try (Stream<Path> files = Files.walk(demo)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Passing the relative path as a string lets resolve work even when the two paths
                // come from different file systems.
                if (!file.equals(demo)) Files.copy(file, copy.resolve(demo.relativize(file).toString()));
            }
        }
        Path json = copy.resolve("catalogue.json");
        // The edit changes the parsed object in place, and the whole object is then written back
        // as compact JSON over the copied file.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(json), StandardCharsets.UTF_8));
        edit.apply(catalogue);
        Files.write(json, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /**
     * JobIntentService keeps each service's enqueuer, with the JobScheduler of the first
     * application that enqueued it, for the process: forget them so a test sees its own.
     */
    static void forgetJobIntentServiceEnqueuers() throws ReflectiveOperationException {
        // Reads a private static map of the support library, keyed by service component, so
        // get(null) suffices. NoSuchFieldException, a ReflectiveOperationException, is thrown if
        // the field is absent.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Starts the screen and recreates it, as a rotation does, while its first query waits for the
     * app's content provider (whose calls are synchronized on it).
     */
    static <T extends Activity> ActivityController<T> recreatedWhileQuerying(Class<T> screen, Uri table) {
        // The client only serves to reach the provider instance, and try-with-resources releases
        // it afterwards. A query from another thread blocks on the provider's monitor until this
        // block exits. A query from this thread would not block, because Java monitors are
        // reentrant.
        try (ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(table)) {
            synchronized (client.getLocalContentProvider()) {
                // setup() takes the screen through create, start, resume and visible. recreate()
                // then destroys it and builds a new instance, as a configuration change does.
                return Robolectric.buildActivity(screen).setup().recreate();
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, so condition checks and idling both count against the
        // 20 seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs the main-looper tasks that are due, such as results posted from
            // background threads, and then sleeps 10 ms so those threads can progress. That allows
            // at most about 2000 passes before the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A last idle runs tasks posted alongside the change that satisfied the condition, before
        // the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
