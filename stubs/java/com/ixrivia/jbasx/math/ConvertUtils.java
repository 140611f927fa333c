// Stand-in for the maker's JBasx library (not published): unit conversion.
package com.ixrivia.jbasx.math;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static double meterPerSecondToKmh(double metersPerSecond) {
        return metersPerSecond * 3.6;
    }
}
