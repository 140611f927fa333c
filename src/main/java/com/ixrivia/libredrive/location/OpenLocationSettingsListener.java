/*
 * Opens the system location settings screen when the scanner's limit icon is tapped, starting it
 * through the fragment that showNoGps passes in.
 */
package com.ixrivia.libredrive.location;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class OpenLocationSettingsListener implements View.OnClickListener {
    private ScannerFragment fragment;

    OpenLocationSettingsListener(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
