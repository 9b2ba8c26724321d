/*
 * Holds a DetailActivity reference so that hideAdLoading can be handed off as a task; each run
 * repeats that single call and nothing else.
 */
package app.listeners;

import eldetor.gana.cgsong.DetailActivity;

/**
 * Runnable wrapper; running it only calls hideAdLoading on the activity.
 */
public final class DetailInterstitialOpenedTask implements Runnable {
    public final DetailActivity activity;

    public DetailInterstitialOpenedTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideAdLoading();
    }

}
