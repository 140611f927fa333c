/*
 * One permission check for voice commands, made against the context AndBasx supplies, so callers
 * need no context of their own.
 */
package com.ixrivia.libredrive.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ixrivia.andbasx.AndBasx;

public final class SpeechUtils {

    private SpeechUtils() {
    }

    /**
     * Voice commands need the microphone: true once RECORD_AUDIO is granted. Whether a recognizer
     * is installed and whether voice_cmd is on are checked by the callers.
     */
    public static boolean isVoiceCommandAvailable() {
        // checkSelfPermission returns an int, PERMISSION_DENIED when not granted, hence the
        // comparison.
        return ContextCompat.checkSelfPermission(AndBasx.getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
