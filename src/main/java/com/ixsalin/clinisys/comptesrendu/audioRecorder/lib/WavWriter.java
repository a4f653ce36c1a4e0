package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM into a WAV file: a 44-byte RIFF header first, whose sizes are patched by
 * updateHeader once data has been appended.
 */
public class WavWriter {

    private static final int HEADER_SIZE = 44;

    private final RandomAccessFile file;
    private final int sampleRate;
    private final int channels;
    private long dataSize = 0;

    public WavWriter(String path, int sampleRate, int channels) throws IOException {
        this.sampleRate = sampleRate;
        this.channels = channels;
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(header());
    }

    public void write(byte[] buffer, int length) throws IOException {
        file.seek(HEADER_SIZE + dataSize);
        file.write(buffer, 0, length);
        dataSize += length;
    }

    /**
     * Rewrites the header with the sizes of the data written so far.
     */
    public void updateHeader() throws IOException {
        file.seek(0);
        file.write(header());
    }

    public void close() throws IOException {
        updateHeader();
        file.close();
    }

    private byte[] header() {
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataSize));
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16);                  // taille du bloc fmt
        putShort(h, 20, 1);                 // PCM
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * 2);      // octets par trame
        putShort(h, 34, 16);                // bits par échantillon
        putText(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putText(byte[] h, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int offset, int value) {
        h[offset] = (byte) value;
        h[offset + 1] = (byte) (value >> 8);
        h[offset + 2] = (byte) (value >> 16);
        h[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] h, int offset, int value) {
        h[offset] = (byte) value;
        h[offset + 1] = (byte) (value >> 8);
    }
}
