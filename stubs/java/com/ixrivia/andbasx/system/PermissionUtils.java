// Stand-in for the maker's AndBasx library (not published): opens the system screen of a permission.
package com.ixrivia.andbasx.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Opens the overlay permission screen of this app; the answer comes to onActivityResult. */
    public static void launchIntentToManageOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
