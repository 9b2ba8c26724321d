/*
 * Builds the main screen. onCreate shows an optional promo image, registers this activity for
 * interstitial and impression callbacks, and may put up a touch-blocking loading overlay while an
 * interstitial loads. It then starts a background version check and reads featured songs and
 * active categories from the local SQLite database into a pager and a vertical list. Ad callbacks
 * are handed to task objects through runOnUiThread. showLoading and hideLoading share isLoading
 * with onBackPressed. onResume rebuilds the banner on every resume, onDestroy releases it, and
 * views are looked up through the findCachedView map.
 */
package eldetor.gana.cgsong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.listeners.FavouriteClickListener;
import app.listeners.FragmentOpenClickListener;
import app.listeners.ImpressionSuccessTask;
import app.listeners.InterstitialClosedTask;
import app.listeners.InterstitialLoadFailedTask;
import app.listeners.InterstitialOpenedTask;
import app.listeners.InterstitialReadyTask;
import app.listeners.InterstitialShowFailedTask;
import app.listeners.InterstitialShowSucceededTask;
import app.listeners.RateAppClickListener;
import app.listeners.adapter.CategoryAdapter;
import app.listeners.adapter.SongPagerAdapter;
import app.listeners.database.CategoryDatabase;
import app.listeners.database.CategoryRepository;
import app.listeners.models.Category;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;
import app.listeners.utils.CancelListener;
import app.listeners.utils.UpdateClickListener;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class MainActivity extends AppCompatActivity implements ImpressionDataListener, InterstitialListener {
    /**
     * Set to true only by showLoading and to false only by hideLoading; while it is true,
     * onBackPressed swallows the back press.
     */
    public boolean isLoading;
    /**
     * Holds the banner made by the latest loadBannerAd call, or null before the first one; it is
     * destroyed before a new one is made in onResume and again in onDestroy.
     */
    public IronSourceBannerLayout banner;

    /**
     * Replaced in onCreate by the query result and handed to the CategoryAdapter; an empty query
     * leaves it as an empty list.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * Replaced in onCreate by the featured-song query result and handed to the SongPagerAdapter.
     */
    public ArrayList<Song> songs = new ArrayList<>();
    /**
     * Only its context field is read here, to get the shared database helper.
     */
    public final CategoryRepository dbAccess;

    public MainActivity() {
        // The repository gets the activity before onCreate has run; its context is only read
        // later, inside onCreate.
        this.dbAccess = new CategoryRepository(this);
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Keyed by layout resource id and filled lazily by findCachedView; entries live as long as
     * this activity instance.
     */
    public Map<Integer, View> viewCache;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onBackPressed() {
        // While the loading overlay is up, back does nothing, so the user cannot leave the screen
        // during an interstitial load.
        if (!this.isLoading) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The promo image is made visible only when adFlag is exactly "1"; Glide loads it and its
        // click listener is set either way.
        if (Objects.equals(AppLinks.adFlag, "1")) {
            findCachedView(R.id.ivAd).setVisibility(View.VISIBLE);
        }
        Glide.with(this).load(AppLinks.ivAdUrl).into((ImageView) findCachedView(R.id.ivAd));
        findCachedView(R.id.ivAd).setOnClickListener(new RateAppClickListener(this));
        String advertiserId = IronSource.getAdvertiserId(this);
        // Listeners and the user id are set before init, so the SDK has them when it starts.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setInterstitialListener(this);
        IronSource.addImpressionDataListener(this);
        IronSource.setUserId(advertiserId);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        IronSource.shouldTrackNetworkState(this, true);
        // Either flag equal to "1" is enough. The overlay goes up before the load starts; within
        // this class only hideLoading takes it down, and this class never calls hideLoading
        // itself.
        if (Objects.equals(AppLinks.bannerIntertest.is_interstitial, "1") || Objects.equals(AppLinks.bannerIntertest.is_interstitial_Android, "1")) {
            showLoading();
            IronSource.loadInterstitial();
        }
        // The version check runs in the background while the database reads below run on the UI
        // thread; only its onPostExecute touches the UI.
        new LatestVersionTask(this).execute();
        findCachedView(R.id.favourite).setOnClickListener(new FavouriteClickListener(this));
        CategoryRepository categoryRepository = this.dbAccess;
        // The same helper is fetched again for the category query; each query opens its own
        // readable database and closes it in its finally block.
        SQLiteOpenHelper featuredHelper = CategoryDatabase.Companion.getInstance(categoryRepository.context);
        SQLiteDatabase featuredDatabase = featuredHelper.getReadableDatabase();
        ArrayList<Song> featuredSongs;

        Cursor cursor = null;
        try {
            // is_featured may be stored as the number 1 or the text "true", so both are matched.
            // Rows come back in ascending featured_position, so a row with featured_position 1
            // comes before one with 2.
            String format = String.format("SELECT * FROM %s WHERE (%s = 1) OR (%s = \"true\") ORDER BY %s", "video_list", "is_featured", "is_featured", "featured_position");
            cursor = featuredDatabase.rawQuery(format, null);

            // A null cursor or a query with no rows both give an empty list instead of an error.
            if (cursor != null && cursor.moveToFirst()) {
                featuredSongs = new ArrayList<>();
                do {
                    String categories = cursor.getString(cursor.getColumnIndex("categories"));
                    String youtubeVideoId = cursor.getString(cursor.getColumnIndex("youtube_video_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String youtubeTitle = cursor.getString(cursor.getColumnIndex("youtube_title"));
                    String youtubeThumb = cursor.getString(cursor.getColumnIndex("youtube_default_thumb"));
                    // getInt reads a text value such as "true" as 0, so only a numeric 1 counts as
                    // active here, unlike is_featured on the next line.
                    boolean isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
                    boolean isFeatured = Arrays.asList("1", "true").contains(cursor.getString(cursor.getColumnIndex("is_featured")));
                    boolean isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
                    int position = cursor.getInt(cursor.getColumnIndex("position"));
                    int featuredPosition = cursor.getInt(cursor.getColumnIndex("featured_position"));
                    boolean isFavFlag = cursor.getInt(cursor.getColumnIndex("is_fav_flag")) == 1;
                    // The is_fav_position column feeds the favourite position argument of Song.
                    int favPosition = cursor.getInt(cursor.getColumnIndex("is_fav_position"));
                    featuredSongs.add(new Song(categories, youtubeVideoId, title, youtubeTitle, youtubeThumb, isActive, isFeatured, isDeleted, position, featuredPosition, isFavFlag, favPosition));
                } while (cursor.moveToNext());
            } else {
                featuredSongs = new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception: " + e.getMessage());
            Toast.makeText(categoryRepository.context, "Operation failed", Toast.LENGTH_SHORT).show();
            featuredSongs = new ArrayList<>();
        } finally {
            // This runs on every path, including the exception path, so neither the cursor nor the
            // database is left open.
            if (cursor != null) {
                cursor.close();
            }
            featuredDatabase.close();
        }
        this.songs = featuredSongs;
        // An empty list hides the whole pager block instead of showing an empty pager.
        if (featuredSongs.size() != 0) {
            ViewPager viewPager = (ViewPager) findCachedView(R.id.view_pager);
            viewPager.setAdapter(new SongPagerAdapter(this, this.songs));
            WormDotsIndicator indicator = (WormDotsIndicator) findCachedView(R.id.worm_dots_indicator);
            indicator.setViewPager(viewPager);
            findCachedView(R.id.root_pager_view).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.root_pager_view).setVisibility(View.GONE);
        }
        SQLiteOpenHelper categoryHelper = CategoryDatabase.Companion.getInstance(categoryRepository.context);
        SQLiteDatabase categoryDatabase = categoryHelper.getReadableDatabase();
        ArrayList<Category> activeCategories;
        Cursor categoryCursor = null;
        try {
            // A category must be both not deleted and active, with both flags numeric or both
            // text. A mixed row such as is_deleted 0 with is_active "true" matches neither clause
            // and is left out. Rows come back sorted by position.
            String format = String.format("SELECT * FROM %s WHERE (%s = 0 AND %s = 1) OR (%s = \"false\" AND %s = \"true\")  ORDER BY %s", "category_list", "is_deleted", "is_active", "is_deleted", "is_active", "position");
            categoryCursor = categoryDatabase.rawQuery(format, null);
            if (categoryCursor == null || !categoryCursor.moveToFirst()) {
                activeCategories = new ArrayList<>();
            } else {
                activeCategories = new ArrayList<>();
                do {
                    String categoryId = categoryCursor.getString(categoryCursor.getColumnIndex("category_id"));
                    String title = categoryCursor.getString(categoryCursor.getColumnIndex("title"));
                    int position = categoryCursor.getInt(categoryCursor.getColumnIndex("position"));
                    // The flags are read as strings so that both "1" and "true" count; a numeric 1
                    // is read back as "1".
                    boolean isActive = Arrays.asList("1", "true").contains(categoryCursor.getString(categoryCursor.getColumnIndex("is_active")));
                    boolean isDeleted = Arrays.asList("1", "true").contains(categoryCursor.getString(categoryCursor.getColumnIndex("is_deleted")));
                    activeCategories.add(new Category(categoryId, title, position, isActive, isDeleted));
                } while (categoryCursor.moveToNext());
            }
        } catch (Exception e) {
            // As with songs, a failed query shows a toast and leaves the category list empty and
            // hidden.
            Log.e("TAG", "Exception: " + e.getMessage());
            Toast.makeText(categoryRepository.context, "Operation failed", Toast.LENGTH_SHORT).show();
            activeCategories = new ArrayList<>();
        } finally {
            if (categoryCursor != null) {
                categoryCursor.close();
            }
            categoryDatabase.close();
        }
        this.categories = activeCategories;
        // No categories hides the list.
        if (activeCategories.size() != 0) {
            ((RecyclerView) findCachedView(R.id.rvParcipate)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.rvParcipate);
            recyclerView.setAdapter(new CategoryAdapter(this, this.categories));
            findCachedView(R.id.rvParcipate).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.rvParcipate).setVisibility(View.GONE);
        }
        // The menu button opens its screen through FragmentOpenClickListener, which gets this
        // activity.
        findCachedView(R.id.menu).setOnClickListener(new FragmentOpenClickListener(this));
    }

    /**
     * Static nested task, so it keeps only the context it is given and no hidden reference to an
     * outer instance. It compares the version shown on the store page with the installed
     * versionName and offers an update.
     */
    public static final class LatestVersionTask extends AsyncTask<Void, Void, String> {
        public Context context;

        public LatestVersionTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        // Reads the latest published version name from the store page; stays empty on failure.
        @Override
        public String doInBackground(Void... params) {
            // Stays "" if the fetch or the parse fails; onPostExecute treats "" as no answer.
            String version = "";
            try {
                // The URL is AppLinks.STORE_URL plus this package name, with "&hl=en" asking for
                // the English page so the text read below is in English.
                Connection connection = Jsoup.connect(AppLinks.STORE_URL + context.getPackageName() + "&hl=en");
                Connection.Request request = connection.request();
                Validate.isTrue(true, "Timeout milliseconds must be 0 (infinite) or greater");
                // The request gives up after 30000 milliseconds, and that surfaces as an exception
                // caught below.
                request.timeout(30000);
                Validate.notNull("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6", "User agent must not be null");
                connection.request().header("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                Validate.notNull("http://www.google.com", "Referrer must not be null");
                connection.request().header("Referer", "http://www.google.com");
                // Takes the first element matched by a fixed CSS path into the page markup; if the
                // page layout differs, nothing matches.
                Elements elements = connection.get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                // When nothing matches, the call lands in the catch below and version keeps its ""
                // value.
                version = (elements.isEmpty() ? null : elements.get(0)).text();
            } catch (Exception ignored) {
            }
            return version;
        }

        @Override
        public void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
            String appVersion;
            try {
                // Reads this app's own installed versionName; a missing package is rethrown as an
                // unchecked exception.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            // An empty result means the check failed, so no dialog is shown.
            if (latestVersion == null || latestVersion.isEmpty()) {
                return;
            }
            // The comparison is exact text, so "1.2" against "1.2.0" counts as different and still
            // shows the dialog. So does a store version that is older than the installed one.
            if (Objects.equals(latestVersion, appVersion)) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("A New Update is Available!");
            // Cancelable is off on both the builder and the dialog, so only the Cancel or Update
            // button closes it.
            builder.setCancelable(false);
            builder.setMessage("Update " + latestVersion + " is available to download.\n\nYou can get new features, improvements and bug fixes");
            builder.setNegativeButton("Cancel", CancelListener.INSTANCE);
            builder.setPositiveButton("Update", new UpdateClickListener(context));
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK is told about resume and pause to match the activity lifecycle.
        IronSource.onResume(this);
        // The previous banner is destroyed first because loadBannerAd below makes a new one on
        // every resume.
        if (this.banner != null) {
            IronSource.destroyBanner(this.banner);
        }
        // When neither banner flag is "1", the ad container is hidden; if either flag is "1", a
        // fresh banner is loaded.
        if (!(Objects.equals(AppLinks.bannerIntertest.is_banner, "1")) && !(Objects.equals(AppLinks.bannerIntertest.is_banner_Android, "1"))) {
            findCachedView(R.id.lladView).setVisibility(View.GONE);
        } else {
            loadBannerAd();
        }
    }

    // Looks a view up once and caches it by id.
    public View findCachedView(int id) {
        // Only views that are found get cached, so a null result is looked up again on the next
        // call. For example, an id missing from the current layout returns null each time and
        // never enters the map.
        View view = viewCache.get(id);
        if (view == null) {
            view = getDelegate().findViewById(id);
            if (view == null) {
                return null;
            }
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The overlay views are hidden before touches are allowed again, and isLoading is cleared last
     * so back works again.
     */
    public final void hideLoading() {
        findCachedView(R.id.progressBar).setVisibility(View.GONE);
        findCachedView(R.id.adbg).setVisibility(View.GONE);
        // Clearing FLAG_NOT_TOUCHABLE restores touch input after showLoading set it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.isLoading = false;
    }

    /**
     * Must stay paired with hideLoading. It shows the overlay, blocks touches with
     * FLAG_NOT_TOUCHABLE, and sets isLoading so back is ignored.
     */
    public final void showLoading() {
        findCachedView(R.id.adbg).setVisibility(View.VISIBLE);
        findCachedView(R.id.progressBar).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.isLoading = true;
    }

    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        // Callbacks may arrive off the UI thread, so the UI work is posted with runOnUiThread and
        // only the log line runs here.
        runOnUiThread(new ImpressionSuccessTask(this));
        Log.d("MainActivity", "onImpressionSuccess " + impressionData);
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.d("MainActivity", "onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdClosed() {
        runOnUiThread(new InterstitialClosedTask(this));
        Log.d("MainActivity", "onInterstitialAdClosed");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        runOnUiThread(new InterstitialLoadFailedTask(this));
        // The load-failure task runs on the UI thread before the error is logged.
        Log.d("MainActivity", "onInterstitialAdShowFailed " + ironSourceError);
    }

    @Override
    public void onInterstitialAdOpened() {
        runOnUiThread(new InterstitialOpenedTask(this));
        Log.d("MainActivity", "onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdReady() {
        Log.d("MainActivity", "onInterstitialAdReady");
        runOnUiThread(new InterstitialReadyTask(this));
        // The interstitial is shown as soon as it reports ready, after the ready task has been
        // posted to the UI thread.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        runOnUiThread(new InterstitialShowFailedTask(this));
        Log.d("MainActivity", "onInterstitialAdShowFailed " + ironSourceError);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        // The show-success task is posted to the UI thread like the other interstitial callbacks.
        runOnUiThread(new InterstitialShowSucceededTask(this));
        Log.d("MainActivity", "onInterstitialAdShowSucceeded");
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with IronSource.onResume in onResume.
        IronSource.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner and the impression listener hold this activity, so both are released here.
        if (this.banner != null) {
            IronSource.destroyBanner(this.banner);
        }
        IronSource.removeImpressionDataListener(this);
    }

    public final void loadBannerAd() {
        // Banner-unit init runs again on each call, that is on every resume with banners enabled.
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);
        // Looked up directly instead of through findCachedView; it is final so the failure
        // callback below can clear it.
        final FrameLayout bannerFooter = findViewById(R.id.banner_footer);

        this.banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Added at index 0 so the banner is the first child of the footer, full width and as tall
        // as its content.
        bannerFooter.addView(this.banner, 0, layoutParams);
        this.banner.setBannerListener(new BannerListener() {

            @Override
            public void onBannerAdClicked() {
                Log.d("MainActivity", "onBannerAdClicked");
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d("MainActivity", "onBannerAdLeftApplication");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load hides the ad container and posts the removal of every footer view,
                // the new banner included, to the UI thread.
                MainActivity.this.findCachedView(R.id.lladView).setVisibility(View.GONE);
                Log.d("MainActivity", "onBannerAdLoadFailed " + ironSourceError);
                MainActivity.this.runOnUiThread(() -> bannerFooter.removeAllViews());
            }

            @Override
            public void onBannerAdLoaded() {
                Log.d("MainActivity", "onBannerAdLoaded");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("MainActivity", "onBannerAdScreenDismissed");
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d("MainActivity", "onBannerAdScreenPresented");
            }
        });
        // The listener is attached before the load starts, so no result callback is missed.
        IronSource.loadBanner(this.banner);
    }

}
