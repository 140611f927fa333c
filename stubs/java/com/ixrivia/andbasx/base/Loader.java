// Stand-in for the maker's AndBasx library (not published): reads values of the context's theme.
package com.ixrivia.andbasx.base;

import android.content.Context;
import android.content.res.TypedArray;

public final class Loader {

    private Loader() {
    }

    /** The colour that the theme attribute gives, or 0 when the theme has none. */
    public static int getAttr(Context context, int attrId) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attrId});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }
}
