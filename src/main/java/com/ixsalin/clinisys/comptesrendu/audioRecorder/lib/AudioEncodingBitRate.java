package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

/**
 * Requested bit rate. The take is written as PCM WAV, whose rate follows from the sample rate
 * and the channels, so this value is only carried to the recorder screen.
 */
public enum AudioEncodingBitRate {
    HZ_128000(128000);

    private final int bitRate;

    AudioEncodingBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getBitRate() {
        return bitRate;
    }
}
