/*
 * Callback contract for the video list; stateIndex is the updated AppLinks.progressCount after
 * each row tap.
 */
package app.listeners.callbacks;

/**
 * Told the running count of list taps, to load an interstitial every time_intertest_close taps.
 */
public interface InterstitialRetryListener {
    void onInterstitialRetry(int stateIndex);
}
