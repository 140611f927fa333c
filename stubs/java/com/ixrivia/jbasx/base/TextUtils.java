// Stand-in for the maker's JBasx library (not published): text checks.
package com.ixrivia.jbasx.base;

public final class TextUtils {

    private TextUtils() {
    }

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
