/*
 * Dialog click handler that sends the user to the store page for the running app.
 */
package app.listeners.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Update button of the update dialog: opens this app's store page.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public UpdateClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package name is read at click time from the context, not taken from the fixed
        // APP_URL.
        Uri uri = Uri.parse(AppLinks.STORE_URL + context.getPackageName());
        // The dialog is not dismissed here. If no app can handle the URI, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
