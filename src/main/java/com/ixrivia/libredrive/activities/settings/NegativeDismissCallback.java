/*
 * Button callback for the database-update list dialog. Its negative handler only defers to the
 * MaterialDialog.ButtonCallback default.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.materialdialog.MaterialDialog;

final class NegativeDismissCallback extends MaterialDialog.ButtonCallback {

    NegativeDismissCallback(SettingsFragment2 settingsFragment2) {

    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
