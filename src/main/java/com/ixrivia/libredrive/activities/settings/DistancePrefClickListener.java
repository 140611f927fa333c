/*
 * Saves the item picked in a SettingsFragment2 list dialog under "dist_pref". The stored value is
 * taken from distanceArrayValues at the clicked position, and the preference's summary is
 * refreshed afterwards.
 */
package com.ixrivia.libredrive.activities.settings;

import android.preference.Preference;
import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class DistancePrefClickListener extends MaterialDialog.ItemClickListener {

    private SettingsFragment2 settingsFragment2;
    private Preference preference;

    DistancePrefClickListener(SettingsFragment2 fragment, Preference preference) {
        this.settingsFragment2 = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(View itemView, int position, long id) {
        super.onClick(itemView, position, id);

        // The position indexes this values array, so its order and length must match the list the
        // dialog shows, or the lookup throws.
        String[] values = settingsFragment2.getResources().getStringArray(R.array.distanceArrayValues);
        settingsFragment2.prefs.edit().putString("dist_pref", values[position]).apply();
        // Runs after apply, so the summary shows the value just written.
        settingsFragment2.bindPreferenceSummaryToValue(preference);
    }
}
