package com.ixrivia.libredrive.activities.settings;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;

import com.ixrivia.libredrive.services.WidgetService;
import com.ixrivia.libredrive.utils.Utils;

final class WidgetTransparencyChangeListener implements Preference.OnPreferenceChangeListener {

    private SettingsFragment2 fragment;

    WidgetTransparencyChangeListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be an Integer or the cast throws. The value is written to prefs before the
        // permission check, so it is stored even when false is returned.
        SettingsFragment2.lastRecordedTime = System.currentTimeMillis();
        fragment.prefs.edit().putInt("widget_tp", (Integer) newValue).apply();
        if (!Utils.isServiceRunning(WidgetService.class, fragment.getActivity())) {
            // Without the overlay permission the widget service cannot be started
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(fragment.getActivity())) {
                return false;
            }
            fragment.getActivity().startService(new Intent(fragment.getActivity(), WidgetService.class));
        }
        return true;
    }
}
