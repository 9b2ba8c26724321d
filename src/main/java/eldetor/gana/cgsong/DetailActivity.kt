/*
 * Plays YouTube videos from one category, or from the favourites list, in an embedded player above
 * a selectable list, and runs IronSource interstitial and banner ads around it. onCreate reads the
 * intent extras, fills videoList from the local SQLite tables, finds the starting index and builds
 * the adapter. The player listener plays videoId once the player is ready and moves to the next
 * item when a video ends. videoId, currentIndex and videoList are shared by onCreate, playVideo,
 * the player listener and the adapter selection. Interstitial loads go through showAdLoading,
 * which blocks touches and the back button until hideAdLoading runs, and the ad callbacks post
 * their UI work as separate tasks on the main thread.
 */
package eldetor.gana.cgsong;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.listeners.adapter.DetailVideoListAdapter;
import app.listeners.decoration.SpacingItemDecoration;
import app.listeners.callbacks.InterstitialRetryListener;
import app.listeners.callbacks.NoDataListener;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;
import app.listeners.DetailBackClickListener;
import app.listeners.DetailImpressionSuccessTask;
import app.listeners.DetailInterstitialClosedTask;
import app.listeners.DetailInterstitialLoadFailedTask;
import app.listeners.DetailInterstitialOpenedTask;
import app.listeners.DetailInterstitialReadyTask;
import app.listeners.DetailInterstitialShowFailedTask;
import app.listeners.DetailInterstitialShowSucceededTask;
import app.listeners.DetailToolbarVisibilityListener;
import app.listeners.database.CategoryRepository;
import app.listeners.database.CategoryDatabase;

/**
 * Passing this to the adapter and to IronSource sends the retry, no-data, interstitial and
 * impression callbacks back to this activity.
 */
class DetailActivity : AppCompatActivity(), InterstitialRetryListener, NoDataListener, InterstitialListener,
    ImpressionDataListener {
    /**
     * Id of the video that is playing, or that onReady will play; playVideo and the favourites
     * branch overwrite it.
     */
    private var videoId = ""

    /**
     * Null until onReady, so every player call goes through a safe call and does nothing before
     * then.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * True from showAdLoading until hideAdLoading; onBackPressed ignores the back button while it
     * is set.
     */
    private var loading = false
    /**
     * True between onStart and onStop; onInterstitialAdClosed restarts the video only while it is
     * set.
     */
    var isStarted: Boolean = false

    /**
     * Taken from the "favourite" extra; it chooses which list onCreate loads and is passed on to
     * the adapter.
     */
    private var isFavourite: Boolean = false
    private var categoryId: String = ""
    /**
     * Built with this activity; its context is used below for the database helper and for toasts.
     */
    private val repository = CategoryRepository(this)
    /**
     * Current banner view; onResume destroys it before loadBannerAd creates a new one.
     */
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Each lazy lookup runs on first access, which must come after setContentView in onCreate.
     */
    private val detailListVideo by lazy { findViewById<RecyclerView>(R.id.detailListVideo) }
    private val viewRewind by lazy { findViewById<View>(R.id.viewRewind) }
    private val viewForward by lazy { findViewById<View>(R.id.viewForward) }
    private val tvtitle by lazy { findViewById<TextView>(R.id.tvtitle) }
    private val tvNodata by lazy { findViewById<TextView>(R.id.tvNodata) }
    private val youTubeView by lazy { findViewById<YouTubePlayerView>(R.id.youTubeView) }
    private val lladView by lazy { findViewById<LinearLayout>(R.id.lladView) }
    private val adbg by lazy { findViewById<View>(R.id.adbg) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val back by lazy { findViewById<View>(R.id.back) }

    /**
     * Calls findViewById on every call; nothing is cached.
     */
    fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * While the ad overlay is up, back presses are dropped instead of closing the screen.
     */
    override fun onBackPressed() {
        if (!loading)
            super.onBackPressed()
    }

    companion object {
        /**
         * Starting selection when the requested video is not found, and the first row of the
         * favourites list.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned only when a list is built, so it stays unset for an empty favourites list;
     * onStateChange checks videoList.size first and never reaches it then.
     */
    lateinit var mDetailVideoListAdapter: DetailVideoListAdapter
    private var videoList = arrayListOf<Song>()
    private var currentIndex: Int = DEFAULT_INDEX
    /**
     * Last position reported by onCurrentSecond; the double-tap handlers seek relative to it.
     */
    private var currentSecond: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // Initialize IronSource
        val advertiserId = IronSource.getAdvertiserId(this)
        // Client-side callbacks are turned on in the shared config before init runs below.
        val config = SupersonicConfig.getConfigObj()
        config.setClientSideCallbacks(true)
        // Registers this activity for interstitial and impression events; onDestroy removes the
        // impression listener.
        IronSource.setInterstitialListener(this)
        IronSource.addImpressionDataListener(this)
        // The advertiser id read above is also used as the IronSource user id.
        IronSource.setUserId(advertiserId)
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY")
        IronSource.shouldTrackNetworkState(this, true)
        // Set padding for RecyclerView items
        val itemDecoration = SpacingItemDecoration(this, resources.getDimension(R.dimen._10sdp).toInt(), 1)
        detailListVideo.addItemDecoration(itemDecoration)

        // Load interstitial ad if required
        if (AppLinks.bannerIntertest?.is_interstitial == "1" || AppLinks.bannerIntertest?.is_interstitial_Android == "1") {
            // Either flag set to "1" enables the ad; a null bannerIntertest makes both tests
            // false, so nothing loads. The overlay goes up before the load so nothing can be
            // tapped while waiting.
            showAdLoading()
            IronSource.loadInterstitial()
        }

        // Set double-tap listeners
        viewRewind.setOnClickListener(object : DebouncedClickListener() {
            override fun onDoubleClick(view: View?) {
                // Steps back 10 seconds from the last position reported to onCurrentSecond.
                currentSecond -= 10
                youTubePlayer?.seekTo(currentSecond)
            }

            override fun onSingleClick(view: View?) {
                // Handle single click if needed
            }
        })

        // Two taps within 300 ms jump 10 seconds ahead: at 42.5 s the player seeks to 52.5 s, and
        // the next onCurrentSecond report replaces the value.
        viewForward.setOnClickListener(object : DebouncedClickListener() {
            override fun onDoubleClick(view: View?) {
                currentSecond += 10
                youTubePlayer?.seekTo(currentSecond)
            }

            override fun onSingleClick(view: View?) {
                // Handle single click if needed
            }
        })

        // Intent to get video ID and category ID
        if (intent != null) {
            // getStringExtra gives null for a missing extra, and the nullable toString turns that
            // into the text "null", not an empty string.
            videoId = (intent.getStringExtra("video_id") as String?).toString()
            categoryId = (intent.getStringExtra("categoryId") as String?).toString()
            isFavourite = intent.getBooleanExtra("favourite", false)
            // Category mode reads the category title and its videos; favourites mode reads every
            // flagged video and ignores categoryId.
            if (!isFavourite) {
                // Look up the category title
                val categoryHelper = CategoryDatabase.getInstance(repository.context)!!
                val categoryDatabase = categoryHelper.readableDatabase
                var categoryTitle = ""
                var categoryCursor: Cursor? = null
                try {
                    // Table and column names are formatted into the text, while categoryId goes in
                    // as the bound ? argument below.
                    val query = String.format("SELECT * FROM %s WHERE %s=?", "category_list", "category_id")
                    categoryCursor = categoryDatabase.rawQuery(query, arrayOf(categoryId))
                    // Only the first matching row is read; with no match the title stays empty.
                    if (categoryCursor != null && categoryCursor.moveToFirst()) {
                        categoryTitle = categoryCursor.getString(categoryCursor.getColumnIndex("title"))
                    }
                } catch (e: Exception) {
                    // Any failure is logged and shown as a toast, and onCreate carries on with
                    // whatever title was read.
                    Log.e("TAG", "Exception: " + e.message)
                    Toast.makeText(repository.context, "Operation failed", Toast.LENGTH_SHORT).show()
                } finally {
                    // The finally block closes the cursor and the database whether or not the
                    // query threw.
                    categoryCursor?.close()
                    categoryDatabase.close()
                }
                tvtitle.text = categoryTitle
                // Get videos by category ID
                videoList = repository.getVideosByCategory(categoryId)
                // Finds the requested video's position; with ids [a, b, c] and videoId b,
                // currentIndex becomes 1. If the id is absent it stays at DEFAULT_INDEX.
                for (i in videoList.indices) {
                    if (videoList[i].youtubeVideoId == videoId) {
                        currentIndex = i
                        break
                    }
                }
                detailListVideo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                // currentIndex is passed in as the first selected row.
                mDetailVideoListAdapter = DetailVideoListAdapter(this, videoList, isFavourite, this, this, currentIndex)
                detailListVideo.adapter = mDetailVideoListAdapter
            } else {
                tvtitle.text = "Favorite List"
                // Load favourite videos ordered by favourite position
                val favouriteHelper = CategoryDatabase.getInstance(repository.context)!!
                val favouriteDatabase = favouriteHelper.readableDatabase
                var favourites = ArrayList<Song>()
                var favouriteCursor: Cursor? = null
                try {
                    // Matches rows whose flag is stored as 1 or as the text "true", highest
                    // is_fav_position first: positions 3, 7 and 5 come back as 7, 5, 3. There are
                    // no ? placeholders, so no arguments are passed.
                    val query = String.format(
                        "SELECT * FROM %s WHERE (%s = 1) OR (%s = \"true\") ORDER BY %s DESC",
                        "video_list", "is_fav_flag", "is_fav_flag", "is_fav_position"
                    )
                    favouriteCursor = favouriteDatabase.rawQuery(query, null)
                    // An empty result skips the loop and leaves favourites empty.
                    if (favouriteCursor != null && favouriteCursor.moveToFirst()) {
                        val list = ArrayList<Song>()
                        do {
                            // Columns are looked up by name for each row; a read error jumps to
                            // the catch below.
                            val categories: String = favouriteCursor.getString(favouriteCursor.getColumnIndex("categories"))
                            val youtubeVideoId: String = favouriteCursor.getString(favouriteCursor.getColumnIndex("youtube_video_id"))
                            val title: String = favouriteCursor.getString(favouriteCursor.getColumnIndex("title"))
                            val youtubeTitle: String = favouriteCursor.getString(favouriteCursor.getColumnIndex("youtube_title"))
                            val youtubeThumb: String = favouriteCursor.getString(favouriteCursor.getColumnIndex("youtube_default_thumb"))
                            val isActive = favouriteCursor.getInt(favouriteCursor.getColumnIndex("is_active")) == 1
                            val isFeatured = favouriteCursor.getInt(favouriteCursor.getColumnIndex("is_featured")) == 1
                            val isDeleted = favouriteCursor.getInt(favouriteCursor.getColumnIndex("is_deleted")) == 1
                            val position = favouriteCursor.getInt(favouriteCursor.getColumnIndex("position"))
                            val featuredPosition = favouriteCursor.getInt(favouriteCursor.getColumnIndex("featured_position"))
                            // The flag is read as text and counts as set for "1" or "true", the
                            // same two forms the query matches.
                            val isFavFlag = favouriteCursor.getString(favouriteCursor.getColumnIndex("is_fav_flag")) in listOf("1", "true")
                            val favPosition = favouriteCursor.getInt(favouriteCursor.getColumnIndex("is_fav_position"))
                            list.add(
                                Song(
                                    categories, youtubeVideoId, title, youtubeTitle, youtubeThumb, isActive,
                                    isFeatured, isDeleted, position, featuredPosition, isFavFlag, favPosition
                                )
                            )
                        } while (favouriteCursor.moveToNext())
                        // The list is assigned only after the loop ends, so an exception partway
                        // leaves favourites empty rather than half filled.
                        favourites = list
                    }
                } catch (e: Exception) {
                    Log.e("TAG", "Exception: " + e.message)
                    Toast.makeText(repository.context, "Operation failed", Toast.LENGTH_SHORT).show()
                } finally {
                    favouriteCursor?.close()
                    favouriteDatabase.close()
                }
                videoList = favourites
                if (videoList.size != 0) {
                    // The newest favourite plays first, and currentIndex stays at DEFAULT_INDEX to
                    // match it.
                    videoId = videoList[0].youtubeVideoId
                    detailListVideo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    mDetailVideoListAdapter = DetailVideoListAdapter(this, videoList, isFavourite, this, this, DEFAULT_INDEX)
                    detailListVideo.adapter = mDetailVideoListAdapter
                    // With data, the message is hidden and the player and list are shown.
                    tvNodata.visibility = View.GONE
                    youTubeView.visibility = View.VISIBLE
                    detailListVideo.visibility = View.VISIBLE
                } else {
                    // With no favourites, the screen shows the same layout as showNoData.
                    tvNodata.visibility = View.VISIBLE
                    youTubeView.visibility = View.GONE
                    detailListVideo.visibility = View.GONE
                }
            }

            // Set up YouTube player
            youTubeView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                // youTubePlayer is assigned only here; until then the player calls elsewhere are
                // skipped. The current video plays as soon as the player arrives.
                override fun onReady(youTubePlayer_: YouTubePlayer) {
                    youTubePlayer = youTubePlayer_
                    playVideo(videoId)
                    // The fullscreen listener is added only once the player exists.
                    youTubeView.addFullScreenListener(DetailToolbarVisibilityListener(this@DetailActivity))
                }

                override fun onCurrentSecond(youTubePlayer_: YouTubePlayer, second: Float) {
                    // Updated as playback runs, so the seek handlers start from the latest
                    // reported time.
                    currentSecond = second
                }

                override fun onStateChange(youTubePlayer_: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    Log.d("TAG", "onStateChange: $state")
                    // When a video ends, playback moves to the next item and wraps after the last
                    // one: with 5 songs, index 4 goes to 0.
                    // With no songs, as in an empty favourites list, nothing follows.
                    if (state == PlayerConstants.PlayerState.ENDED && videoList.size != 0) {
                        currentIndex++
                        if (currentIndex == videoList.size)
                            currentIndex = 0
                        // Moves the adapter highlight to the new row and redraws the list before
                        // playing.
                        mDetailVideoListAdapter.selectedPosition = currentIndex
                        mDetailVideoListAdapter.notifyDataSetChanged()
                        playVideo(videoList[currentIndex].youtubeVideoId)
                    }
                }
            })
        }

        back.setOnClickListener(DetailBackClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Paired with IronSource.onPause in onPause.
        IronSource.onResume(this)
        // Destroys the previous banner first, so each resume shows at most one banner.
        if (bannerLayout != null)
            IronSource.destroyBanner(bannerLayout)
        if (AppLinks.bannerIntertest?.is_banner == "1" || AppLinks.bannerIntertest?.is_banner_Android == "1") {
            loadBannerAd()
        } else {
            // With banners turned off, the whole ad row is hidden.
            lladView.visibility = View.GONE
        }
    }

    /**
     * Before youTubePlayer is set, only videoId is kept, for onReady to play. It also updates
     * currentIndex; if the id is not in videoList, currentIndex keeps its old value.
     */
    fun playVideo(videoId: String) {
        // The id is stored even before the player exists, so onReady can play it later.
        this.videoId = videoId
        // Loads the video from 0 seconds and starts playback.
        youTubePlayer?.loadVideo(videoId, 0f)
        youTubePlayer?.play()
        for (i in videoList.indices) {
            if (videoList[i].youtubeVideoId == videoId) {
                currentIndex = i
                break
            }
        }
    }

    /**
     * Acts only when stateIndex equals AppLinks.time_intertest_close as an Int. With that value at
     * 3, calls with 1 and 2 do nothing, while 3 resets progressCount to 0 and reloads the
     * interstitial if either flag is "1".
     */
    override fun onInterstitialRetry(stateIndex: Int) {
        if (stateIndex == AppLinks.time_intertest_close.toInt()) {
            AppLinks.progressCount = 0
            if (AppLinks.bannerIntertest?.is_interstitial == "1" || AppLinks.bannerIntertest?.is_interstitial_Android == "1") {
                showAdLoading()
                IronSource.loadInterstitial()
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE stops the window from getting touches, and loading blocks the back
     * button, until hideAdLoading clears both.
     */
    private fun showAdLoading() {
        adbg.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        loading = true
    }

    /**
     * Reverses every step of showAdLoading; it is public so code outside this class can end the
     * overlay.
     */
    fun hideAdLoading() {
        adbg.visibility = View.GONE
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        loading = false
    }

    /**
     * Shows the empty-state text in place of the player and the list.
     */
    override fun showNoData() {
        tvNodata.visibility = View.VISIBLE
        youTubeView.visibility = View.GONE
        detailListVideo.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player view's resources when the activity is destroyed.
        youTubeView.release()
        // So are the banner and the impression listener, which hold the activity.
        if (bannerLayout != null)
            IronSource.destroyBanner(bannerLayout)
        IronSource.removeImpressionDataListener(this)
    }

    /**
     * runOnUiThread runs the task at once when already on the main thread and queues it otherwise,
     * so the task may touch views.
     */
    override fun onImpressionSuccess(impressionData: ImpressionData?) {
        runOnUiThread(DetailImpressionSuccessTask(this))
        Log.d("DetailActivity", "onImpressionSuccess $impressionData")
    }

    override fun onInterstitialAdClicked() {
        Log.d("DetailActivity", "onInterstitialAdClicked")
    }

    /**
     * The current video restarts from 0 only while the activity is between onStart and onStop.
     */
    override fun onInterstitialAdClosed() {
        runOnUiThread(DetailInterstitialClosedTask(this))
        Log.d("DetailActivity", "onInterstitialAdClosed")
        if (isStarted) {
            youTubePlayer?.loadVideo(videoId, 0f)
            youTubePlayer?.play()
        }
    }

    override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError) {
        runOnUiThread(DetailInterstitialLoadFailedTask(this))
        Log.d("DetailActivity", "onInterstitialAdLoadFailed $ironSourceError")
    }

    override fun onInterstitialAdOpened() {
        runOnUiThread(DetailInterstitialOpenedTask(this))
        Log.d("DetailActivity", "onInterstitialAdOpened")
    }

    /**
     * The ad is shown as soon as it is ready, after a second check with isInterstitialReady.
     */
    override fun onInterstitialAdReady() {
        Log.d("DetailActivity", "onInterstitialAdReady")
        runOnUiThread(DetailInterstitialReadyTask(this))
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial()
        }
    }

    override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError) {
        runOnUiThread(DetailInterstitialShowFailedTask(this))
        Log.d("DetailActivity", "onInterstitialAdShowFailed $ironSourceError")
    }

    override fun onInterstitialAdShowSucceeded() {
        runOnUiThread(DetailInterstitialShowSucceededTask(this))
        Log.d("DetailActivity", "onInterstitialAdShowSucceeded")
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onStart() {
        super.onStart()
        // onInterstitialAdClosed reads this flag.
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * Each call inits the banner unit and adds a new full-width banner at index 0 of
     * banner_footer; onResume destroys the previous one first.
     */
    private fun loadBannerAd() {
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER)
        val bannerFooter = findViewById<FrameLayout>(R.id.banner_footer)
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        bannerFooter.addView(bannerLayout, 0, params)
        // The listener is attached before loadBanner, so the load result reaches it.
        bannerLayout!!.setBannerListener(object : BannerListener {
            override fun onBannerAdLoaded() {
                Log.d("DetailActivity", "onBannerAdLoaded")
            }

            // On failure the ad row is hidden, and the footer's views are removed on the main
            // thread.
            override fun onBannerAdLoadFailed(error: IronSourceError) {
                lladView.visibility = View.GONE
                Log.d("DetailActivity", "onBannerAdLoadFailed $error")
                runOnUiThread { bannerFooter.removeAllViews() }
            }

            override fun onBannerAdClicked() {
                Log.d("DetailActivity", "onBannerAdClicked")
            }

            override fun onBannerAdScreenPresented() {
                Log.d("DetailActivity", "onBannerAdScreenPresented")
            }

            override fun onBannerAdScreenDismissed() {
                Log.d("DetailActivity", "onBannerAdScreenDismissed")
            }

            override fun onBannerAdLeftApplication() {
                Log.d("DetailActivity", "onBannerAdLeftApplication")
            }
        })
        IronSource.loadBanner(bannerLayout)
    }

    /**
     * Classifies each tap by the time since the previous one. Taps at 1000, 1200 and 1600 ms give
     * single (the gap from 0 is large), then double (200 < 300), then single (400). The first tap
     * of a pair always fires onSingleClick too.
     */
    abstract class DebouncedClickListener : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val doubleClickThreshold = 300 // milliseconds
            if (currentTime - lastClickTime < doubleClickThreshold) {
                onDoubleClick(v)
            } else {
                onSingleClick(v)
            }
            // Updated after every tap, so three taps 100 ms apart give single, double, double.
            lastClickTime = currentTime
        }

        abstract fun onDoubleClick(v: View?)

        abstract fun onSingleClick(v: View?)
    }
}
