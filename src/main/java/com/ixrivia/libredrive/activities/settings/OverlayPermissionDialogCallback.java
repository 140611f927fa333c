/*
 * Button handler for the overlay permission dialog that SettingsPreferenceChangeListener shows
 * when the widget service cannot start. Cancel only does the default handling. OK opens the
 * overlay permission settings with request code 0.
 */
package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.andbasx.system.PermissionUtils;
import com.ixrivia.materialdialog.MaterialDialog;

final class OverlayPermissionDialogCallback extends MaterialDialog.ButtonCallback {

    private SettingsPreferenceChangeListener parent;

    OverlayPermissionDialogCallback(SettingsPreferenceChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        PermissionUtils.launchIntentToManageOverlayPermission(parent.fragment.getActivity(), 0);
    }
}
