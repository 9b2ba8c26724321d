/*
 * Launcher activity. It shows the loader, fetches CategoryResponse through Retrofit with Gson,
 * then hands the result to SplashResponseTask on the UI thread. handleResponse stores the videos,
 * copies the ad settings into AppLinks, marks the first run done and opens MainActivity. A network
 * failure skips storing and opens MainActivity with what is already in the database. The isFirst
 * preference, read before the request, decides whether videos are inserted outright or updated
 * first.
 */
package eldetor.gana.cgsong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SplashLoaderTask;
import app.listeners.SplashResponseTask;
import app.listeners.database.CategoryRepository;
import app.listeners.models.BannerIntertest;
import app.listeners.models.CategoryResponse;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Launcher screen: shows the loader, fetches the content from the backend, stores it and opens
 * MainActivity.
 */
public final class Splash extends AppCompatActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Set in onCreate before the request is sent; handleResponse depends on it.
     */
    public CategoryRepository categoryRepository;

    // The backend's content endpoint.
    public interface ContentService {
        /**
         * The path is relative to BASE_URL, which Retrofit requires to end with "/".
         */
        @GET("content")
        Call<CategoryResponse> getContent();
    }

    // "1" until content has been stored once.
    private SharedPreferences preferences() {
        return getSharedPreferences("splash", MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        categoryRepository = new CategoryRepository(this);
        // Called on the main thread, runOnUiThread runs the task immediately.
        runOnUiThread(new SplashLoaderTask(this));
        // Read before the request is sent, so the value reflects the state at launch.
        String isFirst = preferences().getString("isFirst", "1");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppLinks.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(ContentService.class).getContent().enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // Retrofit also calls onResponse for HTTP error codes, so the whole Response is
                // handed on; its body may be null.
                runOnUiThread(new SplashResponseTask(response, isFirst, Splash.this));
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                // No network: home shows what is already stored.
                runOnUiThread(() -> {
                    Toast.makeText(Splash.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // This path never writes isFirst, so the next launch still counts as a first
                    // run.
                    startActivity(new Intent(Splash.this, MainActivity.class));
                    finish();
                });
            }
        });
    }

    /**
     * Stores the videos (first run: insert; later runs: update by youtube_video_id, keeping the
     * favourite columns, or insert), copies the ad settings into AppLinks and opens MainActivity.
     */
    public static void handleResponse(Splash splash, CategoryResponse response, String isFirst) {
        for (Song song : response.video_data) {
            // When isFirst is "1", short-circuiting skips the update and inserts directly.
            // Otherwise, an update that matches no row falls through to an insert. Example: with
            // song A stored and A and B in the response, A is updated with its favourite kept, and
            // B is inserted.
            if ("1".equals(isFirst) || splash.categoryRepository.updateVideo(song) == 0) {
                splash.categoryRepository.insertVideo(song);
            }
        }
        BannerIntertest settings = response.banner_intertest;
        // When settings are absent, AppLinks keeps its current values, which are the defaults on a
        // fresh process.
        if (settings != null) {
            AppLinks.bannerIntertest = settings;
            AppLinks.time_intertest_close = settings.time_intertest_close;
            AppLinks.adFlag = settings.is_ad;
            AppLinks.ivAdUrl = settings.ad_image;
        }
        // apply writes in the background; later runs take the update-first path.
        splash.preferences().edit().putString("isFirst", "0").apply();
        splash.startActivity(new Intent(splash, MainActivity.class));
        // Finishing keeps Back in MainActivity from returning to the splash screen.
        splash.finish();
    }
}
