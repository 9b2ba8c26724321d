// Stand-in for the IronSource ad SDK (ad service, not rebuilt). Loads never fill: a moment
// later the listener hears a load failure on the main looper, and no interstitial is ever ready.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    // How long a load takes to fail, in milliseconds.
    public static final long LOAD_DELAY = 500;

    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
    }

    public static void setUserId(String userId) {
    }

    /**
     * This stub does nothing here, while the real IronSource SDK starts its initialization for the
     * given app key and ad units.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.NO_FILL, "no fill"));
            }
        }, LOAD_DELAY);
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.NO_FILL, "no ad ready"));
        }
    }

    /**
     * The size argument is ignored here, while the real SDK creates the banner layout at the size
     * it is given.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!banner.destroyed && banner.listener != null) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(IronSourceError.NO_FILL, "no fill"));
            }
        }, LOAD_DELAY);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }
}
