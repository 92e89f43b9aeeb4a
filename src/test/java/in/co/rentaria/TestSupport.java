package in.co.rentaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: starts screens as the app does, waits on the main looper while the Parse
 * SDK talks to the local Parse Server (stubs/parse-server/start.sh), and puts rows there.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (posted and delayed work) until done() holds, for at most 20 s. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Real time, not looper time: Parse's network threads run on the wall clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 20 ms and runs the tasks that are due. The sleep then
            // gives Parse's background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each slice. An exception from done() ends the wait with that
            // exception.
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper run for a while, for things that must not happen. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity the way the system does, from the manifest's MAIN intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launchApp() throws ClassNotFoundException {
        // Null when the manifest has no MAIN launcher activity, and the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Unchecked: a caller that picks the wrong T gets a ClassCastException only when it reads
        // the activity.
        Class<T> main = (Class<T>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(main, launch).setup();
    }

    /** The intent that the activity started last, or fails. */
    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        return next;
    }

    /**
     * FileProvider keeps its roots in a static map and in each provider once made, and Glide's threads
     * can make the provider after a test has ended, with that test's roots: drops the map's roots and
     * puts in a provider made now, for this test's storage.
     */
    static void freshFileProviderRoots() throws Exception {
        // Private field of the support library, found by name. If it is renamed, this throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Makes and attaches a provider now, so its roots come from this test's storage.
        Robolectric.setupContentProvider(FileProvider.class);
    }

    /** Parse's automatic user, not saved: "not signed in" for the app. */
    static ParseUser signOut() {
        ParseUser.logOut();
        return ParseUser.getCurrentUser();
    }

    /** A new signed-in user with a name (saved, so it has an object id). */
    static ParseUser signIn(String name) throws ParseException {
        ParseUser user = signOut();
        user.put("name", name);
        // signOut() first, so each call saves a new user with its own object id.
        user.save();
        return user;
    }

    /** Empties the given classes on the server. */
    static void clear(String... classNames) throws ParseException {
        for (String className : classNames) {
            // A single query removes at most 1000 rows per class.
            List<ParseObject> rows = ParseQuery.getQuery(className).setLimit(1000).find();
            ParseObject.deleteAll(rows);
        }
    }

    /** The bytes of a small JPEG from the app's assets. */
    static byte[] jpeg() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("blouse.jpg")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Saves a post by the current user, with a preview and a file, as the feed reads them. */
    static Photo post(String postType, String category, String subCategory, String caption, String fileName)
            throws Exception {
        Photo photo = new Photo();
        photo.setUser(ParseUser.getCurrentUser());
        photo.setUserObjectId(ParseUser.getCurrentUser().getObjectId());
        ParseFile preview = new ParseFile("preview.jpg", jpeg());
        // Both files are saved before the photo, so the photo points at stored files.
        preview.save();
        photo.setFilePreview(preview);
        ParseFile file = new ParseFile(fileName, jpeg());
        file.save();
        photo.setFile(file);
        photo.setCaption(caption);
        photo.setContent(caption);
        photo.setContentBgColor("3");
        photo.setCategory(category);
        photo.setSubCategory(subCategory);
        // Language is derived from the category in the same way the app does it.
        photo.setLanguage(BaseActivity.getLanguageForCategory(category));
        photo.setPostType(postType);
        photo.setLike(0);
        photo.setWhatApp(0);
        photo.setShare(0);
        photo.save();
        return photo;
    }
}
