package app.listeners;

import android.widget.LinearLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

public final class DetailToolbarVisibilityListener implements YouTubePlayerFullScreenListener {
    public final DetailActivity activity;

    public DetailToolbarVisibilityListener(DetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the toolbar (0 is VISIBLE) and locks portrait orientation (1).
     */
    @Override
    public void onYouTubePlayerExitFullScreen() {
        ((LinearLayout) this.activity.findCachedView(R.id.llToolbar)).setVisibility(0);
        this.activity.setRequestedOrientation(1);
    }

    /**
     * Hides the toolbar (8 is GONE) and locks landscape orientation (0).
     */
    @Override
    public void onYouTubePlayerEnterFullScreen() {
        ((LinearLayout) this.activity.findCachedView(R.id.llToolbar)).setVisibility(8);
        this.activity.setRequestedOrientation(0);
    }
}
