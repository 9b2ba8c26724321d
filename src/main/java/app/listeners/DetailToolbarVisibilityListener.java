/*
 * Fullscreen listener that keeps DetailActivity's layout in step with the YouTube player: entering
 * fullscreen hides the llToolbar view and requests landscape, and exiting shows it again and
 * requests portrait.
 */
package app.listeners;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

public final class DetailToolbarVisibilityListener implements YouTubePlayerFullScreenListener {
    public final DetailActivity activity;

    public DetailToolbarVisibilityListener(DetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the toolbar and locks portrait orientation.
     */
    @Override
    public void onYouTubePlayerExitFullScreen() {
        this.activity.findCachedView(R.id.llToolbar).setVisibility(View.VISIBLE);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Hides the toolbar and locks landscape orientation.
     */
    @Override
    public void onYouTubePlayerEnterFullScreen() {
        // GONE rather than INVISIBLE, so the toolbar gives up its layout space to the player while
        // fullscreen.
        this.activity.findCachedView(R.id.llToolbar).setVisibility(View.GONE);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
