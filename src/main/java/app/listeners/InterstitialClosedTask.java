/*
 * Binds a MainActivity when built so that a later run() can hide its loading view; running it
 * again repeats the same call.
 */
package app.listeners;

import eldetor.gana.cgsong.MainActivity;

/**
 * Runnable wrapper; running it only calls hideLoading on the activity.
 */
public final class InterstitialClosedTask implements Runnable {
    public final MainActivity activity;

    public InterstitialClosedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideLoading();
    }

}
