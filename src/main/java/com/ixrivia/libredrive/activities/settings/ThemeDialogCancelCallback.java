/*
 * Negative-button handler for the theme dialog that only runs the MaterialDialog base behaviour;
 * the fragment argument is unused.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.materialdialog.MaterialDialog;

final class ThemeDialogCancelCallback extends MaterialDialog.ButtonCallback {

    @SuppressWarnings("unused")
    ThemeDialogCancelCallback(SettingsFragment fragment) {
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
