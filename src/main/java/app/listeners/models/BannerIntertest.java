/*
 * Every value is a string and starts at "0" or empty. Because the class has a no-argument
 * constructor, Gson runs these initialisers, so a key missing from the response reads as off.
 */
package app.listeners.models;

/**
 * The ad settings the backend sends: banner and interstitial flags ("1" is on), the number of
 * list taps between interstitials, and the house ad.
 */
public class BannerIntertest {
    public String is_banner = "0";
    public String is_banner_Android = "0";
    public String is_interstitial = "0";
    public String is_interstitial_Android = "0";
    public String time_intertest_close = "0";
    public String is_ad = "0";
    public String ad_image = "";
}
