/*
 * Stateless, so one shared INSTANCE serves every dialog. The which argument is ignored, so any
 * button wired to it closes the dialog.
 */
package app.listeners.utils;

import android.content.DialogInterface;

/**
 * Cancel button of the update dialog: dismisses it.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
