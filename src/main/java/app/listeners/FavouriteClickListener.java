/*
 * Click handler that starts DetailActivity from MainActivity, passing only the boolean extra
 * "favourite" set to true; the tapped view itself is ignored.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.MainActivity;

public final class FavouriteClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FavouriteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, DetailActivity.class);
        intent.putExtra("favourite", true);
        this.activity.startActivity(intent);
    }
}
