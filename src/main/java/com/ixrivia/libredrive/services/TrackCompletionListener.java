package com.ixrivia.libredrive.services;

import android.media.MediaPlayer;

final class TrackCompletionListener implements MediaPlayer.OnCompletionListener {

    private ProtectionService service;
    private int trackIndex;

    TrackCompletionListener(ProtectionService service, int trackIndex) {
        this.service = service;
        this.trackIndex = trackIndex;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Speech for trackIndex starts only after playback completes, so the two never overlap.
        service.speakWarningText(trackIndex);
    }
}
