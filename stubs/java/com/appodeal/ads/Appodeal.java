package com.appodeal.ads;

import android.app.Activity;

/**
 * Plain stand-in for the Appodeal ad service (not served, and an ad network is not rebuilt):
 * it takes the app's calls and shows no ad.
 */
public class Appodeal {

    /** The ad type of a banner shown in the app's own view (see setBannerViewId). */
    public static final int BANNER_VIEW = 64;

    public static void setTesting(boolean testing) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
    }

    /** No ad is ever shown here. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
