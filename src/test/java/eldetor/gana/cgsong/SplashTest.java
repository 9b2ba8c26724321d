/*
 * Checks Splash under Robolectric against BackendServer serving a chosen JSON file. serve() starts
 * the server on a free port and points AppLinks.BASE_URL at it. launch() polls Splash until it
 * starts its next activity, and count() reads the stored tables directly through CategoryDatabase.
 * The content file on disk is rewritten between launches to check how later fetches update stored
 * rows. No server, or a server error, must still lead to the home screen.
 */
package eldetor.gana.cgsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listeners.database.CategoryDatabase;
import app.listeners.database.CategoryRepository;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Splash fetches from the backend stand-in, stores the content and opens home.
 * The first test is also the app's start: it serves stubs/backend/content.json and follows
 * Splash to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Null when no server is running; the network test clears it after stopping the server so that
     * stopServer does not stop it again.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(Path dataFile) throws Exception {
        // Any earlier server is stopped first, so one test can switch data files by calling serve
        // again.
        if (server != null) {
            server.stop(0);
        }
        server = BackendServer.start(0, dataFile);
        AppLinks.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // Launches Splash and waits for the activity it opens.
    static Intent launch() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The loading indicator is up while the fetch runs.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());
        // Polls for at most 200 × 50 ms = 10 s, idling the main looper so results posted from the
        // network thread are handled; Splash must be finishing by the time it has started
        // something.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertTrue(splash.isFinishing());
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Splash opened nothing");
    }

    private static int count(String table) {
        // The table name is concatenated into the SQL, and it only ever comes from the constants
        // in these tests.
        try (Cursor cursor = CategoryDatabase.Companion.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void firstLaunchStoresContentAndOpensHome() throws Exception {
        serve(Paths.get("stubs/backend/content.json"));
        Intent home = launch();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, count("category_list"));
        assertEquals(3, count("video_list"));
        assertEquals("3", AppLinks.time_intertest_close);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvParcipate)).getAdapter().getItemCount());
        System.out.println("Home: " + main.songs.size() + " featured songs, " + main.categories.size() + " categories");
    }

    @Test
    public void laterLaunchUpdatesRowsAndKeepsFavourites() throws Exception {
        // A temp copy of content.json, so the second launch can serve edited content without
        // touching the shared file.
        Path data = Files.createTempFile("content", ".json");
        String first = new String(Files.readAllBytes(Paths.get("stubs/backend/content.json")));
        Files.write(data, first.getBytes());
        serve(data);
        launch();
        CategoryRepository repository = new CategoryRepository(RuntimeEnvironment.getApplication());
        repository.setFavourite("vid-a", true);

        // The edit renames "Morning Song" and the category "Devotional", and inserts vid-d at the
        // head of video_data. After the second launch there are four videos and still three
        // categories. The favourite on vid-a survives with its new title, "Dawn Song", and
        // category 1 is renamed "Bhajan".
        Files.write(data, first.replace("Morning Song", "Dawn Song").replace("Devotional", "Bhajan")
                .replace("\"video_data\": [", "\"video_data\": [{\"categories\": \"1\", \"youtube_video_id\": \"vid-d\", "
                        + "\"title\": \"New\", \"is_active\": true, \"position\": 4},").getBytes());
        launch();
        assertEquals(3, count("category_list"));
        assertEquals(4, count("video_list"));
        ArrayList<Song> favourites = repository.getFavouriteVideos();
        assertEquals(1, favourites.size());
        assertEquals("Dawn Song", favourites.get(0).title);
        try (Cursor cursor = CategoryDatabase.Companion.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT title FROM category_list WHERE category_id = ?", new String[]{"1"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Bhajan", cursor.getString(0));
        }
    }

    @Test
    public void emptyListsAndServerErrorGoStraightHome() throws Exception {
        Path empty = Files.createTempFile("empty", ".json");
        Files.write(empty, "{\"category_data\": [], \"video_data\": []}".getBytes());
        serve(empty);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(0, count("video_list"));

        serve(Paths.get("stubs/backend/missing.json"));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(0, count("category_list"));
    }

    @Test
    public void networkFailureToastsAndGoesHome() throws Exception {
        // The server is stopped before Splash runs, so the request fails to connect, and a toast
        // with text is shown on the way home.
        serve(Paths.get("stubs/backend/content.json"));
        server.stop(0);
        server = null;
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
