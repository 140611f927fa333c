package com.ixrivia.libredrive.activities.settings;

import android.content.SharedPreferences;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.materialdialog.MaterialDialog;

import java.util.List;

/**
 * Button handlers for the alarm sound dialog. Both clear pendingFlag, so later item clicks no
 * longer preview sounds.
 */
final class AudioSelectPositiveCallback extends MaterialDialog.ButtonCallback {

    private SettingsFragment2 fragment;
    private SharedPreferences.Editor editor;
    private List audioPaths;

    AudioSelectPositiveCallback(SettingsFragment2 fragment, SharedPreferences.Editor editor, List audioPaths) {
        this.fragment = fragment;
        this.editor = editor;
        this.audioPaths = audioPaths;
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        fragment.pendingFlag = false;
        dialog.dismiss();
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        fragment.pendingFlag = false;
        // selectedIndex must still be a valid position in audioPaths, because the display name
        // below is read at that position.
        editor.putString("audio_path", fragment.pendingName).apply();
        editor.putInt("audio_id", fragment.selectedIndex).apply();
        AesPrefs.put("alarm_display_name", (String) audioPaths.get(fragment.selectedIndex));
        fragment.findPreference("audio_path").setSummary(AesPrefs.get("alarm_display_name", ""));
    }
}
