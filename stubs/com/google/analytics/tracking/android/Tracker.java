/*
 * Stand-in for the Tracker of the Google Analytics SDK v2 for Android: it sends nothing and
 * writes each event to the log under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void trackEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, category + "/" + action + "/" + label + "/" + value);
    }
}
