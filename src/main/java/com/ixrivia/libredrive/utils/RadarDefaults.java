/*
 * Static constants only, read by other classes. Nothing changes them at run time, and the private
 * constructor leaves no way to create an instance.
 */
package com.ixrivia.libredrive.utils;

import com.google.android.gms.maps.model.LatLng;
import com.ixrivia.libredrive.services.WidgetState;

/**
 * Shared defaults for the camera warnings.
 */
public final class RadarDefaults {

    /**
     * Stands for "no camera near": a record with id -1 and no data.
     */
    public static final WidgetState NO_RADAR = new WidgetState(-1);

    /**
     * Used as the user's position until the first fix is stored (the middle of Germany).
     */
    public static final LatLng DEFAULT_POSITION = new LatLng(51.1657, 10.4515);

    /**
     * Minimum time between two reports of a zone: 5 minutes in ms.
     */
    public static final long REPORT_INTERVAL = 5 * 60 * 1000L;

    private RadarDefaults() {
    }
}
