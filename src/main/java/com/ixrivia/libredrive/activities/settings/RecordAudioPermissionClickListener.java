package com.ixrivia.libredrive.activities.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

final class RecordAudioPermissionClickListener implements Preference.OnPreferenceClickListener {

    private SettingsFragment2 fragment;

    RecordAudioPermissionClickListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The request is made only when not yet granted. Request code 13 identifies this request
        // in the permission result callback.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 13);
        }
        // false leaves the click to the default handling.
        return false;
    }
}
