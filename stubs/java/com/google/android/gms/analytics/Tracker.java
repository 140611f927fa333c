// Stand-in for the Google Play services app's analytics: a tracker that sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    /**
     * Installs no uncaught-exception handler, unlike the real tracker.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
