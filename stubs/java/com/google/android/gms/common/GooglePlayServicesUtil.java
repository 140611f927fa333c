// Stand-in for the Google Play services app: tells whether it is on the device.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private static int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Checks no installed app; answers the set code.
        return availability;
    }

    /**
     * Only for a run's or a test's own call: the code the device's Play services answer from now
     * on (ConnectionResult.SUCCESS unless set).
     */
    public static void setAvailability(int code) {
        availability = code;
    }
}
