// Stand-in for the Google Play services app's analytics: collects and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * Ignores the tracking ID; nothing is ever sent.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
