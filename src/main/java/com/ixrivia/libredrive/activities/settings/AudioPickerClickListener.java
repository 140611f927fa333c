/*
 * Opens the warning tone dialog for the stored preference when it is clicked. It first sets
 * playPreview so taps in that dialog play sounds. Returning true marks the click as handled.
 */
package com.ixrivia.libredrive.activities.settings;

import android.preference.Preference;

final class AudioPickerClickListener implements Preference.OnPreferenceClickListener {

    private SettingsFragment2 fragment;
    private Preference preference;

    AudioPickerClickListener(SettingsFragment2 fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.playPreview = true;
        fragment.showWarnToneDialog(this.preference);
        return true;
    }
}
