package com.ixrivia.libredrive.activities.settings;

import android.Manifest;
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
        // 0 is PERMISSION_GRANTED, so the request is made only when not yet granted. Request code
        // 13 identifies this request in the permission result callback.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.RECORD_AUDIO) != 0) {
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 13);
        }
        // false leaves the click to the default handling.
        return false;
    }
}
