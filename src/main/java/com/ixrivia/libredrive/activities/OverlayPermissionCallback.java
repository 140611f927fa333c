/*
 * Handles the dialog buttons. Both buttons first run the base ButtonCallback behaviour. The
 * positive button then has PermissionUtils launch the screen for managing the overlay permission,
 * with request code 0.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.andbasx.system.PermissionUtils;
import com.ixrivia.materialdialog.MaterialDialog;

final class OverlayPermissionCallback extends MaterialDialog.ButtonCallback {

    private MainActivity activity;

    OverlayPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);

        PermissionUtils.launchIntentToManageOverlayPermission(activity, 0);
    }
}
