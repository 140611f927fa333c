package com.ixrivia.libredrive.activities.settings;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

import com.ixrivia.jbasx.base.TextUtils;
import com.ixrivia.libredrive.R;

/**
 * Turns a preference's new raw value into a readable summary, handling each known key by its own
 * rule. Keys it does not handle leave the summary as it was. Returning false tells the preference
 * framework not to persist newValue, so this listener only changes the displayed summary.
 */
final class SummaryPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    private SettingsFragment2 fragment;

    SummaryPreferenceChangeListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be non-null, or toString throws.
        String summary = newValue.toString();
        if (preference.getKey().equals("dist_pref")) {
            preference.setSummary(summary + " " + fragment.getString(R.string.m));
        }
        if (preference.getKey().equals("solve")) {
            preference.setSummary(summary + " " + fragment.getString(R.string.min_));
            // Zero overrides the minutes text set just above, so "0" shows "never" while "5" shows
            // "5" followed by the minutes label.
            if (summary.equals("0")) {
                preference.setSummary(fragment.getString(R.string.never));
            }
        }
        if (preference.getKey().equals("map_pref")) {
            // Each map type maps to a fixed index in mapArray. Any other value leaves the previous
            // summary unchanged.
            switch (summary) {
                case "normal":
                    preference.setSummary(fragment.getResources().getStringArray(R.array.mapArray)[0]);
                    break;
                case "terrain":
                    preference.setSummary(fragment.getResources().getStringArray(R.array.mapArray)[1]);
                    break;
                case "satellite":
                    preference.setSummary(fragment.getResources().getStringArray(R.array.mapArray)[2]);
                    break;
                case "hybrid":
                    preference.setSummary(fragment.getResources().getStringArray(R.array.mapArray)[3]);
                    break;
            }
        }
        if (preference.getKey().equals("theme_pref")) {
            // Only "dark" selects the first theme entry; every other value, including an empty
            // one, shows the second.
            preference.setSummary(summary.equals("dark")
                    ? fragment.getResources().getStringArray(R.array.themesArray)[0]
                    : fragment.getResources().getStringArray(R.array.themesArray)[1]);
        }
        if (preference.getKey().equals("audio_path")) {
            if (TextUtils.isEmpty(summary) || summary.equals("NONE")) {
                preference.setSummary(R.string.STG_VALUE_no_warntone);
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(summary));
                // getRingtone returns null when no ringtone can be made for the URI, and then the
                // summary is cleared rather than showing a stale title.
                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    preference.setSummary(ringtone.getTitle(preference.getContext()));
                }
            }
        }
        return false;
    }
}
