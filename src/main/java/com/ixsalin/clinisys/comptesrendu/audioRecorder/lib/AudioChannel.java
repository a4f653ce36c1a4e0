package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import android.media.AudioFormat;

/**
 * Input channel mask for AudioRecord, and the channel count written in the WAV header.
 */
public enum AudioChannel {
    MONO(AudioFormat.CHANNEL_IN_MONO, 1);

    private final int channel;
    private final int count;

    AudioChannel(int channel, int count) {
        this.channel = channel;
        this.count = count;
    }

    public int getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }
}
