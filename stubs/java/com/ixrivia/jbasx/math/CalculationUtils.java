// Stand-in for the maker's JBasx library (not published): distance on the earth's surface.
package com.ixrivia.jbasx.math;

public final class CalculationUtils {

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    private CalculationUtils() {
    }

    /** Great-circle distance (haversine) between two positions given in degrees. */
    public static double distanceBetween2GeoPositionsInMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
