// Stand-in for the Google Play services app's fused location: how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public LocationRequest setInterval(long millis) {
        // Keeps fastestInterval; the real one resets it to interval/6 unless set explicitly.
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /**
     * Fixes come from the GPS provider whatever the priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
