/*
 * Click handler that opens AppLinks.APP_URL with an ACTION_VIEW intent from MainActivity, leaving
 * the system to choose which app handles that URI.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.listeners.utils.AppLinks;

import eldetor.gana.cgsong.MainActivity;

public final class RateAppClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse(AppLinks.APP_URL);
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
