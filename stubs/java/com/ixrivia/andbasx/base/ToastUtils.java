// Stand-in for the maker's AndBasx library (not published): toasts of a string resource, on the context given to AndBasx.init.
package com.ixrivia.andbasx.base;

import android.widget.Toast;

import com.ixrivia.andbasx.AndBasx;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void toastShort(int stringId) {
        Toast.makeText(AndBasx.getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(int stringId) {
        Toast.makeText(AndBasx.getContext(), stringId, Toast.LENGTH_LONG).show();
    }
}
