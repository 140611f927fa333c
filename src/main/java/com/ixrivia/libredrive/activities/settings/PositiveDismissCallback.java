/*
 * Button callback for the app-info dialog whose positive button runs the default handling and then
 * dismisses the dialog.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.materialdialog.MaterialDialog;

final class PositiveDismissCallback extends MaterialDialog.ButtonCallback {

    PositiveDismissCallback(SettingsFragment2 settingsFragment2) {
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        dialog.dismiss();
    }
}
