/*
 * Static, process-wide state: fixed URLs plus ad settings that Splash overwrites after a
 * successful content response. Everything keeps its defaults until that happens, and is reset only
 * when the process restarts.
 */
package app.listeners.utils;

import app.listeners.models.BannerIntertest;

/**
 * App-wide links and the ad settings Splash copies from the backend.
 */
public final class AppLinks {
    // Settings: the backend, and the store page prefix (the package name follows it). Both
    // point at this machine.
    public static String BASE_URL = "http://127.0.0.1:8080/";
    public static String STORE_URL = "http://127.0.0.1:8080/store?id=";
    /**
     * This value is computed once when the class loads, so later changes to STORE_URL do not reach
     * it.
     */
    public static String APP_URL = STORE_URL + "eldetor.gana.cgsong";

    /**
     * Replaced as a whole by Splash whenever the response carries settings.
     */
    public static BannerIntertest bannerIntertest = new BannerIntertest();
    /**
     * Copied from bannerIntertest as a string; it must be parsed before it can be used as a tap
     * count.
     */
    public static String time_intertest_close = "0";
    public static String adFlag = "0";
    public static String ivAdUrl = "";
    // List taps since the last interstitial.
    public static int progressCount = 0;

    private AppLinks() {
    }
}
