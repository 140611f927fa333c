package com.ixrivia.libredrive.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.provider.Settings;

import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.services.WidgetService;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;

/**
 * Reacts to every shared preference change in two independent steps. A change to "widget_sz" or
 * "widget_tp" records the time and makes sure WidgetService runs, asking for the overlay
 * permission when it is missing on Android M and later. Then, whatever the key, a disabled "tts"
 * forces "voice_cmd" off, both in prefs and on its checkbox.
 */
final class SettingsPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final SettingsFragment2 fragment;

    SettingsPreferenceChangeListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("widget_sz") || key.equals("widget_tp")) {
            // lastRecordedTime is static, so every instance of the fragment shares it.
            SettingsFragment2.lastRecordedTime = System.currentTimeMillis();
            if (!Utils.isServiceRunning(WidgetService.class, fragment.getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(fragment.getActivity())) {
                    new MaterialDialog.Builder(fragment.getActivity())
                            .title(R.string.dialog_title_permission_needed)
                            .message(R.string.dialog_message_overlay_permission)
                            .positiveText(R.string.OK)
                            .negativeText(R.string.CANCEL)
                            .buttonCallback(new OverlayPermissionDialogCallback(this)).show();
                    // This early return skips the tts check below for this change only, and the
                    // service is not started until the permission is granted.
                    return;
                }
                fragment.getActivity().startService(new Intent(fragment.getActivity(), WidgetService.class));
            }
        }
        // A missing "tts" counts as enabled, so voice commands are only forced off when tts was
        // stored as false.
        if (!sharedPreferences.getBoolean("tts", true)) {
            // The toast shows only while voice_cmd is still true, so it appears when voice
            // commands are actually being turned off, not on every later change.
            if (sharedPreferences.getBoolean("voice_cmd", true)) {
                ToastUtils.toastLong(R.string.to_voicerecog_needs_reactivation);
            }
            sharedPreferences.edit().putBoolean("voice_cmd", false).apply();
            CheckBoxPreference voiceCmd = (CheckBoxPreference) fragment.findPreference("voice_cmd");
            // The preference may be absent from the current screen, so the checkbox is only
            // updated when it is found.
            if (voiceCmd != null) {
                voiceCmd.setChecked(false);
            }
        }
    }
}
