/*
 * Turns hideAdLoading on one DetailActivity into a Runnable; the activity is fixed at construction
 * and is never replaced, so every run targets it.
 */
package app.listeners;

import eldetor.gana.cgsong.DetailActivity;

/**
 * Runnable wrapper; running it only calls hideAdLoading on the activity.
 */
public final class DetailInterstitialReadyTask implements Runnable {
    public final DetailActivity activity;

    public DetailInterstitialReadyTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideAdLoading();
    }

}
