// Stand-in for the maker's AndBasx library (not published): facts about the app itself.
package com.ixrivia.andbasx.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrivia.andbasx.AndBasx;

public final class AppUtils {

    private AppUtils() {
    }

    /** The manifest's versionName, or "" when the package cannot be read. */
    public static String getVersionName() {
        Context context = AndBasx.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
