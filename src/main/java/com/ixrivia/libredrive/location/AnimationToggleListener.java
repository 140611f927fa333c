/*
 * Toggles the scanner's drive animation when the limit icon is tapped, storing the choice in
 * AesPrefs under "animation_state" and copying it into the fragment's animationEnabled.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

import com.ixrivia.aespreferences.AesPrefs;

final class AnimationToggleListener implements View.OnClickListener {
    private ScannerFragment fragment;

    AnimationToggleListener(ScannerFragment scannerFragment) {
        fragment = scannerFragment;
    }

    @Override
    public final void onClick(View v) {
        // -1 means never written. Traced: -1 writes 0, then 1, and keeps animation on, matching
        // the default; 1 writes 0 and turns it off; 0 or any other value writes 1 and turns it on.
        // The new value takes effect the next time setLimitIcon(-1) runs.
        int current_state = AesPrefs.getInt("animation_state", -1);

        if (current_state != -1 && current_state != 1) {
            AesPrefs.putInt("animation_state", 1);
            fragment.animationEnabled = true;
        } else {
            AesPrefs.putInt("animation_state", 0);
            fragment.animationEnabled = false;
            if (current_state == -1) {
                AesPrefs.putInt("animation_state", 1);
                fragment.animationEnabled = true;
            }
        }
    }

}
