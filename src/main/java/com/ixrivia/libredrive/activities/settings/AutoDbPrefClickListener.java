/*
 * Saves the item picked in a SettingsFragment2 list dialog under the "solve" key. The stored value
 * is taken from autoDbArrayValues at the clicked position, and the preference's summary is
 * refreshed afterwards.
 */
package com.ixrivia.libredrive.activities.settings;

import android.preference.Preference;
import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class AutoDbPrefClickListener extends MaterialDialog.ItemClickListener {

    private SettingsFragment2 settingsFragment2;
    private Preference preference;

    AutoDbPrefClickListener(SettingsFragment2 fragment, Preference preference) {
        this.settingsFragment2 = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(View itemView, int position, long id) {
        super.onClick(itemView, position, id);

        // The position indexes this values array, so its order and length must match the list the
        // dialog shows. A longer list would throw ArrayIndexOutOfBoundsException.
        String[] values = settingsFragment2.getResources().getStringArray(R.array.autoDbArrayValues);
        settingsFragment2.prefs.edit().putString("solve", values[position]).apply();
        // Called after apply, which updates the in-memory preferences at once, so the summary
        // reads the new value.
        settingsFragment2.bindPreferenceSummaryToValue(preference);
    }
}
