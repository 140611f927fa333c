package com.ixrivia.libredrive.activities.settings;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;

import com.ixrivia.libredrive.services.WidgetService;
import com.ixrivia.libredrive.utils.Utils;

final class WidgetSizeChangeListener implements Preference.OnPreferenceChangeListener {

    private SettingsFragment2 fragment;

    WidgetSizeChangeListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsFragment2.lastRecordedTime = System.currentTimeMillis();
        // newValue must be an Integer or the cast throws. The value is saved before the permission check,
        // so returning false still keeps it in prefs.
        fragment.prefs.edit().putInt("widget_sz", (Integer) newValue).apply();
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
