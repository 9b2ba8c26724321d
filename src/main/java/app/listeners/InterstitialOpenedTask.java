/*
 * Holds a MainActivity reference so that hideLoading can be handed off as a task; each run repeats
 * that single call and nothing else.
 */
package app.listeners;

import eldetor.gana.cgsong.MainActivity;

/**
 * Runnable wrapper; running it only calls hideLoading on the activity.
 */
public final class InterstitialOpenedTask implements Runnable {
    public final MainActivity activity;

    public InterstitialOpenedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideLoading();
    }

}
