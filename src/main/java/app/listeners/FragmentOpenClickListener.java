/*
 * Click handler that shows a FavouritesFragment as a dialog through MainActivity's support
 * fragment manager, building a fresh instance on every tap.
 */
package app.listeners;

import android.view.View;

import app.listeners.fragments.FavouritesFragment;

import eldetor.gana.cgsong.MainActivity;

public final class FragmentOpenClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FragmentOpenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FavouritesFragment dialog = new FavouritesFragment();
        dialog.show(this.activity.getSupportFragmentManager(), dialog.getTag());
    }
}
