/*
 * Holds Android's MediaRecorder microphone constant as an enum value, and getSource returns the
 * raw int that the audio APIs take.
 */
package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import android.media.MediaRecorder;

/**
 * Microphone given to AudioRecord.
 */
public enum AudioSource {
    MIC(MediaRecorder.AudioSource.MIC);

    private final int source;

    AudioSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
