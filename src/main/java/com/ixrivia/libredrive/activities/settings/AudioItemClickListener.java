/*
 * Handles a tap on one row of the alarm sound list. It stores the tapped position and its path in
 * the fragment's selectedIndex and pendingPath, which the dialog's positive button later saves. It
 * may play a preview, then refreshes the preference summary.
 */
package com.ixrivia.libredrive.activities.settings;

import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;

import com.ixrivia.materialdialog.MaterialDialog;

import java.util.List;

final class AudioItemClickListener extends MaterialDialog.ItemClickListener {

    private SettingsFragment2 fragment;
    private List paths;
    private Preference preference;

    AudioItemClickListener(SettingsFragment2 fragment, List paths, Preference preference) {
        this.fragment = fragment;
        this.paths = paths;
        this.preference = preference;
    }

    @Override
    public final void onClick(View view, int position, long id) {
        super.onClick(view, position, id);
        // position indexes paths directly, so the list must hold a String for every row the dialog
        // shows.
        String path = (String) paths.get(position);
        fragment.selectedIndex = position;
        fragment.pendingPath = path;
        try {
            // Paths containing "NONE" mean no sound and are never played. Any failure while
            // building or playing the ringtone is only printed, so the summary refresh still runs.
            if (!path.contains("NONE") && fragment.playPreview) {
                RingtoneManager.getRingtone(fragment.getActivity(), Uri.parse(path)).play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.bindPreferenceSummaryToValue(preference);
    }
}
