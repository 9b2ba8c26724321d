/*
 * Click handler that sends every tap on its view to the held DetailActivity's onBackPressed, so
 * the view acts like the back action.
 */
package app.listeners;

import android.view.View;

import eldetor.gana.cgsong.DetailActivity;

public final class DetailBackClickListener implements View.OnClickListener {
    public final DetailActivity activity;

    public DetailBackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
