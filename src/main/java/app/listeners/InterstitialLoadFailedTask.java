/*
 * Captures one MainActivity and turns its hideLoading call into a Runnable; the final field is the
 * only state, set once in the constructor.
 */
package app.listeners;

import eldetor.gana.cgsong.MainActivity;

/**
 * Runnable wrapper; running it only calls hideLoading on the activity.
 */
public final class InterstitialLoadFailedTask implements Runnable {
    public final MainActivity activity;

    public InterstitialLoadFailedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideLoading();
    }

}
