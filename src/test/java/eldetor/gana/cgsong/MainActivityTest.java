/*
 * Checks MainActivity under Robolectric: the featured pager, the category list, the favourites
 * button and menu, the store version check, the house ad, interstitials and banners. setUp resets
 * the static AppLinks ad fields and starts a loopback HttpServer that serves a page carrying
 * storeVersion. It also points AppLinks.STORE_URL at that server, and tearDown stops it. The
 * activity reads the repository when it is created, so tests insert rows first and then launch a
 * fresh activity. Navigation is checked through the next intent the activity started.
 */
package eldetor.gana.cgsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listeners.database.CategoryRepository;
import app.listeners.models.BannerIntertest;
import app.listeners.models.Category;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The home screen: featured songs, categories, menu, version check, house ad, ads and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server on its own free
     * port.
     */
    private HttpServer store;
    /**
     * Read on every request, so checkVersion can change the served version between checks without
     * restarting the server.
     */
    private String storeVersion = "1.0";
    private CategoryRepository repository;

    @Before
    public void setUp() throws Exception {
        AppLinks.bannerIntertest = new BannerIntertest();
        // "0" keeps the house ad hidden unless a test sets it to "1".
        AppLinks.adFlag = "0";
        repository = new CategoryRepository(RuntimeEnvironment.getApplication());
        // A store page on loopback with the version where the version check looks for it.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, including the "/store?id=..." path that the version
        // check and the update button use.
        store.createContext("/", exchange -> {
            byte[] page = ("<html><body><div></div><div></div><div></div><div class=\"hAyfc\"><span>Current Version</span>"
                    + "<span><div><span>" + storeVersion + "</span></div></span></div></body></html>").getBytes();
            // The length is the byte count of the page, so the response is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        store.start();
        // Port 0 gave a free port, which is read back here; the URL ends in "id=" so that the
        // package name can be appended, as the update test expects.
        AppLinks.STORE_URL = "http://127.0.0.1:" + store.getAddress().getPort() + "/store?id=";
    }

    @After
    public void tearDown() {
        store.stop(0);
    }

    private static MainActivity launch() {
        // A new activity on every call, so it picks up whatever the repository holds at that
        // moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Shared with DetailActivityTest; the id also serves as the YouTube id, and the title is
     * "Title " plus the id.
     */
    static Song song(String id, String categories, boolean featured, int featuredPosition, int position) {
        return new Song(categories, id, "Title " + id, id, "", true, featured, false, position, featuredPosition, false, 0);
    }

    private static Intent nextStarted(MainActivity activity) {
        // Robolectric removes the intent it returns from the started list, so each call sees the
        // next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void featuredPagerOpensPlayerOnSongInItsFirstCategory() {
        assertEquals(View.GONE, launch().findViewById(R.id.root_pager_view).getVisibility());

        repository.insertVideo(song("a", "2,1", true, 2, 1));
        repository.insertVideo(song("b", "1", true, 1, 2));
        repository.insertVideo(song("c", "1", false, 0, 3));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_pager_view).getVisibility());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Title a", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        page.performClick();
        Intent intent = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a", intent.getStringExtra("video_id"));
        assertEquals("2", intent.getStringExtra("categoryId"));
    }

    @Test
    public void categoryListShowsActiveCategoriesAndOpensFirstVideo() {
        assertEquals(View.GONE, launch().findViewById(R.id.rvParcipate).getVisibility());

        repository.insertCategory(new Category("1", "Folk", 2, true, false));
        repository.insertCategory(new Category("2", "Hits", 1, true, false));
        repository.insertCategory(new Category("3", "Hidden", 0, false, false));
        repository.insertCategory(new Category("4", "Gone", 0, true, true));
        repository.insertVideo(song("late", "1", false, 0, 2));
        repository.insertVideo(song("early", "3, 1", false, 0, 1));
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.rvParcipate);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Folk", ((TextView) row).getText().toString());
        row.performClick();
        Intent intent = nextStarted(activity);
        assertEquals("1", intent.getStringExtra("categoryId"));
        assertEquals("early", intent.getStringExtra("video_id"));
    }

    @Test
    public void favouriteButtonAndMenuOpenFavouriteMode() {
        MainActivity activity = launch();
        activity.findViewById(R.id.favourite).performClick();
        assertTrue(nextStarted(activity).getBooleanExtra("favourite", false));
        activity.findViewById(R.id.menu).performClick();
        // The dialog is only shown once the main looper runs the posted work.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_data), shadowOf(empty).getMessage().toString());
        empty.dismiss();

        repository.insertVideo(song("a", "1", false, 0, 1));
        repository.insertVideo(song("b", "1", false, 0, 2));
        repository.setFavourite("a", true);
        repository.setFavourite("b", true);
        activity.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Title b", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(1);
        Intent intent = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("favourite", false));
    }

    // Runs the version check against the store page and waits for it to end.
    private void checkVersion(MainActivity activity, String version) throws InterruptedException {
        storeVersion = version;
        // An AsyncTask runs only once, so every check builds a new task.
        MainActivity.LatestVersionTask task = new MainActivity.LatestVersionTask(activity);
        task.execute();
        // Polls for at most 200 × 25 ms = 5 s, idling the main looper each time so the result
        // posted back from the background fetch is delivered.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void differentStoreVersionShowsUpdateDialog() throws Exception {
        MainActivity activity = launch();
        checkVersion(activity, "1.0");
        checkVersion(activity, "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        checkVersion(activity, "2.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Update 2.0"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        checkVersion(activity, "2.0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppLinks.STORE_URL + "eldetor.gana.cgsong", intent.getDataString());
    }

    @Test
    public void houseAdShowsAndOpensAppLink() {
        assertEquals(View.GONE, launch().findViewById(R.id.ivAd).getVisibility());
        AppLinks.adFlag = "1";
        MainActivity activity = launch();
        View ad = activity.findViewById(R.id.ivAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppLinks.APP_URL, intent.getDataString());
    }

    @Test
    public void interstitialOverlayBlocksBackUntilAdOutcome() {
        AppLinks.bannerIntertest.is_interstitial_Android = "1";
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adbg).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.adbg).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedBannerHidesAndEmptiesAdArea() {
        assertEquals(View.GONE, launch().findViewById(R.id.lladView).getVisibility());
        AppLinks.bannerIntertest.is_banner = "1";
        MainActivity activity = launch();
        ViewGroup footer = activity.findViewById(R.id.banner_footer);
        assertEquals(1, footer.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lladView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.lladView).getVisibility());
        assertEquals(0, footer.getChildCount());
    }
}
