package app.listeners;

import android.widget.LinearLayout;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

public final class DetailToolbarVisibilityListener implements d.a.a.a.b.h.c {
    public final DetailActivity activity;

    public DetailToolbarVisibilityListener(DetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the toolbar (0 is VISIBLE) and locks portrait orientation (1).
     */
    @Override // d.a.a.a.b.h.c
    public void c() {
        ((LinearLayout) this.activity.findCachedView(R.id.llToolbar)).setVisibility(0);
        this.activity.setRequestedOrientation(1);
    }

    /**
     * Hides the toolbar (8 is GONE) and locks landscape orientation (0).
     */
    @Override // d.a.a.a.b.h.c
    public void i() {
        ((LinearLayout) this.activity.findCachedView(R.id.llToolbar)).setVisibility(8);
        this.activity.setRequestedOrientation(0);
    }
}
