/*
 * Handles the buttons of a dialog for LocationSettingsActivity. Negative dismisses the dialog and
 * finishes the activity. Positive dismisses the dialog, starts the system location source settings
 * screen with request code 1, and then finishes the activity.
 */
package com.ixrivia.libredrive.activities;

import android.content.Intent;
import android.provider.Settings;

import com.ixrivia.materialdialog.MaterialDialog;

final class LocationSettingsCallback extends MaterialDialog.ButtonCallback {

    private LocationSettingsActivity activity;

    LocationSettingsCallback(LocationSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }


    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
        activity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        activity.finish();
    }
}
