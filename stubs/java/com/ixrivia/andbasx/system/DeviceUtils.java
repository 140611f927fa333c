// Stand-in for the maker's AndBasx library (not published): sizes of the device's screen.
package com.ixrivia.andbasx.system;

import android.util.TypedValue;

import com.ixrivia.andbasx.AndBasx;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int dp2px(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AndBasx.getContext().getResources().getDisplayMetrics()));
    }
}
