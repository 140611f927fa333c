// Stand-in for the maker's AndBasx library (not published): keeps the application context for its helpers.
package com.ixrivia.andbasx;

import android.content.Context;

public final class AndBasx {

    private static Context context;

    private AndBasx() {
    }

    public static void init(Context context) {
        AndBasx.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
