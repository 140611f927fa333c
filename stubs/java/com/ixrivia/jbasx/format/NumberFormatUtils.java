// Stand-in for the maker's JBasx library (not published): rounding of numbers for display.
package com.ixrivia.jbasx.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /** The value rounded half up to the given number of decimal places. */
    public static double decimalPlaces(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
