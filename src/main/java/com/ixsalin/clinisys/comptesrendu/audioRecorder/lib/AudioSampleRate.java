package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

/**
 * Sample rate in Hz, for AudioRecord and the WAV header.
 */
public enum AudioSampleRate {
    HZ_44100(44100);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
