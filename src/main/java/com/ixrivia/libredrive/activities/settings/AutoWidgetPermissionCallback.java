package com.ixrivia.libredrive.activities.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.system.PermissionUtils;
import com.ixrivia.materialdialog.MaterialDialog;

/**
 * Handles the buttons of the overlay permission prompt for a preference. Only the "auto_widget"
 * preference has its checkbox and stored flag changed. The permission screen is opened on confirm
 * whatever the key.
 */
final class AutoWidgetPermissionCallback extends MaterialDialog.ButtonCallback {

    private SettingsFragment2 fragment;
    private Preference preference;

    AutoWidgetPermissionCallback(SettingsFragment2 fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        // When the key matches, preference must be a CheckBoxPreference or the cast throws. Cancel
        // unchecks the box and also writes false to AesPrefs, so the stored flag matches the box.
        if (preference.getKey().equals("auto_widget")) {
            ((CheckBoxPreference) preference).setChecked(false);
            AesPrefs.putBoolean("auto_widget", false);
        }
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // Request code 0 is what comes back with the result of the overlay permission screen.
        PermissionUtils.launchIntentToManageOverlayPermission(fragment.getActivity(), 0);
        if (preference.getKey().equals("auto_widget")) {
            ((CheckBoxPreference) preference).setChecked(true);
        }
    }
}
