/*
 * Checks DetailActivity under Robolectric against a category "1" seeded with songs a, b and c.
 * Each test opens the activity with an intent and drives the YouTube player through the JavaScript
 * interface registered on its WebView. It then reads back the javascript: URLs the player loads
 * into that WebView. Playback only starts after ready() has sent the page's two ready events, so
 * tests call it before expecting a loadVideo call. The static AppLinks ad fields are shared by
 * every test and are reset in setUp, and ad outcomes arrive on the main looper, so tests advance
 * that looper's clock to see them.
 */
package eldetor.gana.cgsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.adapter.DetailVideoListAdapter;
import app.listeners.database.CategoryRepository;
import app.listeners.models.BannerIntertest;
import app.listeners.models.Category;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: playback, favourites, ads, back and fullscreen. The player's web page
 * is played by its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Shadow of the main looper, used to run posted tasks one at a time or to move the clock past
     * the ad SDK's delayed callbacks.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private CategoryRepository repository;
    private DetailActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // AppLinks fields are static and outlive a test, so ad flags and the tap counter are reset
        // here to keep one test's settings from reaching the next.
        AppLinks.bannerIntertest = new BannerIntertest();
        AppLinks.progressCount = 0;
        repository = new CategoryRepository(RuntimeEnvironment.getApplication());
        repository.insertCategory(new Category("1", "Folk", 1, true, false));
        for (String id : new String[]{"a", "b", "c"}) {
            // The position comes from the id's char code ('a' is 97, 'b' 98, 'c' 99), so the list
            // order is a, b, c.
            repository.insertVideo(MainActivityTest.song(id, "1", false, 0, id.charAt(0)));
        }
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the list and player
        // exist before the broadcast below.
        intent.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The broadcast is only delivered when the looper idles on the next line, together with
        // any work posted during setup, and only then is the WebView looked up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        looper.idle();
        webView = findWebView(activity.findViewById(R.id.youTubeView));
    }

    /**
     * Depth-first search that returns the first WebView under view, or null when there is none; a
     * view that is not a ViewGroup fails the loop condition at once.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private YouTubePlayerBridge bridge() {
        // The player registers this object on its WebView, and calling its send methods acts like
        // callbacks from the player's page.
        return (YouTubePlayerBridge) shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge");
    }

    // Runs what is queued and returns the javascript the player sent to its page meanwhile.
    private List<String> played() {
        List<String> urls = new ArrayList<>();
        // Starting from the URL already loaded keeps earlier javascript out of the result, and
        // comparing with the last one seen means an identical URL loaded twice in a row is listed
        // once.
        String last = shadowOf(webView).getLastLoadedUrl();
        while (!looper.isIdle()) {
            // One task per step, so each loadUrl is read before a later task can overwrite the
            // last loaded URL.
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(last)) {
                urls.add(url);
                last = url;
            }
        }
        return urls;
    }

    private List<String> ready() {
        // The IFrame API ready event goes before the player ready event, as the page would send
        // them.
        bridge().sendYouTubeIFrameAPIReady();
        bridge().sendReady();
        return played();
    }

    private DetailVideoListAdapter adapter() {
        return (DetailVideoListAdapter) ((RecyclerView) activity.findViewById(R.id.detailListVideo)).getAdapter();
    }

    private View row(int position) {
        // Idling first runs the pending layout; findViewHolderForAdapterPosition gives null for a
        // row that is not laid out, and that would end in a NullPointerException here.
        looper.idle();
        return ((RecyclerView) activity.findViewById(R.id.detailListVideo)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent category(String videoId) {
        // Category mode needs both extras; favourite mode is opened with the boolean "favourite"
        // extra instead.
        return new Intent().putExtra("categoryId", "1").putExtra("video_id", videoId);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void categoryModePlaysChosenVideoThenNextAndWraps() {
        open(category("b"));
        assertEquals("Folk", ((TextView) activity.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(3, adapter().getItemCount());
        assertEquals(1, adapter().selectedPosition);
        assertEquals("javascript:loadVideo('b', 0.0)", ready().get(0));

        bridge().sendStateChange("ENDED");
        assertEquals("javascript:loadVideo('c', 0.0)", played().get(0));
        assertEquals(2, adapter().selectedPosition);
        bridge().sendStateChange("ENDED");
        assertEquals("javascript:loadVideo('a', 0.0)", played().get(0));
        assertEquals(0, adapter().selectedPosition);
    }

    @Test
    public void rowTapPlaysItAndEveryNthTapLoadsInterstitial() {
        AppLinks.time_intertest_close = "2";
        AppLinks.bannerIntertest.is_interstitial = "1";
        open(category("a"));
        assertEquals(View.VISIBLE, visibility(R.id.adbg));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.adbg));
        ready();

        row(2).performClick();
        assertEquals("javascript:loadVideo('c', 0.0)", played().get(0));
        assertEquals(2, adapter().selectedPosition);
        assertEquals(View.GONE, visibility(R.id.adbg));
        row(0).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.adbg));
        assertEquals(0, AppLinks.progressCount);
    }

    @Test
    public void doubleTapSeeksBackAndForwardTenSeconds() {
        open(category("a"));
        ready();
        bridge().sendVideoCurrentTime("30");
        played();
        // A second passes before each pair, so the two taps of a pair are not joined to earlier
        // input.
        looper.idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.viewForward).performClick();
        activity.findViewById(R.id.viewForward).performClick();
        assertEquals(List.of("javascript:seekTo(40.0)"), played());
        looper.idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.viewRewind).performClick();
        activity.findViewById(R.id.viewRewind).performClick();
        assertEquals(List.of("javascript:seekTo(30.0)"), played());

        // Taps before the player is ready: no crash, and the tapped row plays once it is.
        open(category("a"));
        activity.findViewById(R.id.viewRewind).performClick();
        activity.findViewById(R.id.viewRewind).performClick();
        row(1).performClick();
        assertEquals("javascript:loadVideo('b', 0.0)", ready().get(0));
    }

    @Test
    public void favouritesToggleAndFavouriteMode() {
        open(new Intent().putExtra("favourite", true));
        assertEquals(View.VISIBLE, visibility(R.id.tvNodata));
        ready();
        bridge().sendStateChange("ENDED");
        played();

        open(category("a"));
        // Favourites are set from category mode on a and then c; favourite mode then lists c first
        // and plays it.
        row(0).findViewById(R.id.ivFav).performClick();
        row(2).findViewById(R.id.ivFav).performClick();
        open(new Intent().putExtra("favourite", true));
        assertEquals("Favorite List", ((TextView) activity.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.tvNodata));
        assertEquals("c", adapter().videos.get(0).youtubeVideoId);
        assertEquals("javascript:loadVideo('c', 0.0)", ready().get(0));

        // In favourite mode the heart removes the row: one tap leaves one item, and a second
        // empties the list, hides the player, shows tvNodata and clears the stored favourites. An
        // ENDED event after that must still run without throwing.
        row(0).findViewById(R.id.ivFav).performClick();
        assertEquals(1, adapter().getItemCount());
        assertEquals(View.GONE, visibility(R.id.tvNodata));
        row(0).findViewById(R.id.ivFav).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.tvNodata));
        assertEquals(View.GONE, visibility(R.id.youTubeView));
        assertTrue(repository.getFavouriteVideos().isEmpty());
        bridge().sendStateChange("ENDED");
        played();
    }

    @Test
    public void fullscreenHidesToolbarInLandscape() {
        open(category("a"));
        ready();
        YouTubePlayerView player = activity.findViewById(R.id.youTubeView);
        player.enterFullScreen();
        assertEquals(View.GONE, visibility(R.id.llToolbar));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        player.exitFullScreen();
        assertEquals(View.VISIBLE, visibility(R.id.llToolbar));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backArrowFinishesExceptWhileOverlayIsUp() {
        AppLinks.bannerIntertest.is_interstitial = "1";
        open(category("a"));
        activity.findViewById(R.id.back).performClick();
        assertFalse(activity.isFinishing());
        looper.idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
