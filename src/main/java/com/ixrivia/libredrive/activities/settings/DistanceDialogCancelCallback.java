/*
 * Button callback whose negative handler only defers to the MaterialDialog base; the fragment
 * argument is not kept.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.materialdialog.MaterialDialog;

final class DistanceDialogCancelCallback extends MaterialDialog.ButtonCallback {

    DistanceDialogCancelCallback(SettingsFragment2 fragment) {
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
