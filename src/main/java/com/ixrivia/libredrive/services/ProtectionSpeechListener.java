package com.ixrivia.libredrive.services;

import android.speech.tts.UtteranceProgressListener;

/**
 * Text-to-speech progress callbacks arrive off the main thread.
 */
final class ProtectionSpeechListener extends UtteranceProgressListener {

    private ProtectionService service;

    ProtectionSpeechListener(ProtectionService service) {
        this.service = service;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        // Only "accompl" and "usecase_one" set recognizeRequested. "usecase_two" and any other id
        // leave it as it was.
        if (utteranceId.equals("usecase_two")) {
            // ignore
        } else if (utteranceId.equals("accompl") || utteranceId.equals("usecase_one")) {
            service.recognizeRequested = true;
        }
    }

    @Override
    public final void onError(String utteranceId) {
    }

}
