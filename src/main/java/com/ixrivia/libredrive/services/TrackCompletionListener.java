package com.ixrivia.libredrive.services;

import android.media.MediaPlayer;

final class TrackCompletionListener implements MediaPlayer.OnCompletionListener {

    private ProtectionService service;
    private int mode;

    TrackCompletionListener(ProtectionService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Speech for the warning mode starts only after playback completes, so the two never overlap.
        service.speakWarningText(mode);
    }
}
