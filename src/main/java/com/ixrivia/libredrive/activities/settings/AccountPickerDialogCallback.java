/*
 * Button callback for PreferenceActivity's mail prompt. The negative button opens the privacy page
 * in a browser; the positive button launches the account picker and dismisses the dialog.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.andbasx.system.UsabilityUtils;
import com.ixrivia.materialdialog.MaterialDialog;

final class AccountPickerDialogCallback extends MaterialDialog.ButtonCallback {

    private PreferenceActivity activity;

    AccountPickerDialogCallback(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        UsabilityUtils.launchWebIntent(this.activity, "http://www.app-maker.example/privacy");
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // Request code 22 is the value PreferenceActivity.onActivityResult checks before storing
        // the picked account.
        UsabilityUtils.launchAccountPicker(this.activity, 22);
        dialog.dismiss();
    }
}
