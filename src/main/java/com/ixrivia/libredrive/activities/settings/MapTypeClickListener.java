/*
 * Stores the map type picked in SettingsFragment's map dialog under map_pref. The value comes from
 * the mapArrayValues entry at the clicked position.
 */
package com.ixrivia.libredrive.activities.settings;

import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class MapTypeClickListener extends MaterialDialog.ItemClickListener {

    private SettingsFragment fragment;

    MapTypeClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View itemView, int position, long id) {
        super.onClick(itemView, position, id);

        String[] values = fragment.getResources().getStringArray(R.array.mapArrayValues);

        // Writes through the fragment's .ld_config handle; unlike the SettingsFragment2 listeners,
        // no summary refresh follows.
        fragment.preferences.edit().putString("map_pref", values[position]).apply();
    }
}
