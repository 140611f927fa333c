/*
 * Handles the two buttons of a MaterialDialog for MainActivity. The negative button cancels the
 * dialog. The positive button reloads the activity's data and then opens the system
 * location-source settings screen, with a fade exit transition where the platform supports it.
 */
package com.ixrivia.libredrive.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.transition.Fade;

import com.ixrivia.materialdialog.MaterialDialog;

final class LocationSettingsDialogCallback extends MaterialDialog.ButtonCallback {

    private MainActivity mainActivity;

    LocationSettingsDialogCallback(MainActivity activity) {
        this.mainActivity = activity;
    }


    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.cancel();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // loadData(true) runs before the settings screen is launched, while this activity is still
        // in front.
        mainActivity.loadData(true);
        // Window exit transitions and scene-transition options exist only from Lollipop on, so
        // older versions start the same intent without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainActivity.getWindow().setExitTransition(new Fade());
            mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), ActivityOptions.makeSceneTransitionAnimation(mainActivity).toBundle());
        } else {
            mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
