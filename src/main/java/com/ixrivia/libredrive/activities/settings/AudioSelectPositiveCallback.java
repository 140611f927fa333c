package com.ixrivia.libredrive.activities.settings;

import android.content.SharedPreferences;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.materialdialog.MaterialDialog;

import java.util.List;

/**
 * Button handlers for the alarm sound dialog. Both clear playPreview, so later item clicks no
 * longer preview sounds.
 */
final class AudioSelectPositiveCallback extends MaterialDialog.ButtonCallback {

    private SettingsFragment2 fragment;
    private SharedPreferences.Editor editor;
    private List audioNames;

    AudioSelectPositiveCallback(SettingsFragment2 fragment, SharedPreferences.Editor editor, List audioNames) {
        this.fragment = fragment;
        this.editor = editor;
        this.audioNames = audioNames;
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        fragment.playPreview = false;
        dialog.dismiss();
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        fragment.playPreview = false;
        // selectedIndex must still be a valid position in audioNames, because the display name
        // below is read at that position.
        editor.putString("audio_path", fragment.pendingPath).apply();
        editor.putInt("audio_id", fragment.selectedIndex).apply();
        AesPrefs.put("alarm_display_name", (String) audioNames.get(fragment.selectedIndex));
        fragment.findPreference("audio_path").setSummary(AesPrefs.get("alarm_display_name", ""));
    }
}
