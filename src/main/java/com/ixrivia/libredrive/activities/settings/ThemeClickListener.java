/*
 * Stores the theme picked in SettingsFragment's theme dialog under theme_pref, using the
 * themesArrayValues entry at the clicked position. It then finishes the hosting activity with
 * RESULT_OK so its caller learns that the theme changed.
 */
package com.ixrivia.libredrive.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class ThemeClickListener extends MaterialDialog.ItemClickListener {

    private SettingsFragment fragment;
    private SharedPreferences preferences;

    ThemeClickListener(SettingsFragment fragment, SharedPreferences prefs) {
        this.fragment = fragment;
        this.preferences = prefs;
    }

    @Override
    public void onClick(View itemView, int position, long id) {
        super.onClick(itemView, position, id);

        String[] values = fragment.getResources().getStringArray(R.array.themesArrayValues);
        // The position indexes themesArrayValues, so that array must follow the order of
        // themesArray shown in the dialog.
        preferences.edit().putString("theme_pref", values[position]).apply();

        Intent returnIntent = new Intent();
        // The result intent carries no extras; RESULT_OK alone signals the change. The result is
        // set before finish so that it is delivered.
        fragment.getActivity().setResult(Activity.RESULT_OK, returnIntent);
        fragment.getActivity().finish();
    }
}
