package com.google.android.gms.analytics;

/**
 * Plain stand-in for the Google Analytics tracker: the app only creates it.
 */
public class Tracker {
}
