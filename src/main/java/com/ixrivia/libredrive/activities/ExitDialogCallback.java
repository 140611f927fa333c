/*
 * Handles the positive button by cancelling the dialog first and then finishing the MainActivity
 * given at construction.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.materialdialog.MaterialDialog;

final class ExitDialogCallback extends MaterialDialog.ButtonCallback {

    private MainActivity activity;

    ExitDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.cancel();
        activity.finish();
    }
}
