// Stand-in for the maker's AndBasx library (not published): opens a web page or the system account picker.
package com.ixrivia.andbasx.system;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class UsabilityUtils {

    private UsabilityUtils() {
    }

    public static void launchWebIntent(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Lets the user pick a Google account; the name comes back as AccountManager.KEY_ACCOUNT_NAME. */
    @SuppressWarnings("deprecation")
    public static void launchAccountPicker(Activity activity, int requestCode) {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        activity.startActivityForResult(intent, requestCode);
    }
}
