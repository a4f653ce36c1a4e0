/*
 * Collects recorder settings and report details for AudioRecorderActivity through chained setters,
 * then packs them as intent extras in record(). with() is the only way to make a builder. Each
 * setter stores its value and returns the same builder, so calls can come in any order and a later
 * call wins. record() starts the screen for a result with the stored request code, and the screen
 * looks values up under the EXTRA_ constants.
 */
package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

/**
 * Builder that opens AudioRecorderActivity for a result, with every setting passed as an extra.
 */
public class AndroidAudioRecorder {

    /**
     * The recorder screen reads its extras through these same constants, so a change here changes
     * what it reads.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_FILE_NAME = "fileName";
    public static final String EXTRA_COLOR = "color";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_BIT_RATE = "bitRate";
    public static final String EXTRA_SAMPLE_RATE = "sampleRate";
    public static final String EXTRA_AUTO_START = "autoStart";
    public static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_NUM_DOSS = "numDoss";
    public static final String EXTRA_COD_EXAM = "codExam";
    public static final String EXTRA_COD_EXAMEN = "codExamen";
    public static final String EXTRA_ICON = "icon";

    private final Activity activity;

    /**
     * These defaults apply to any setter left uncalled: empty strings, black, request code 0,
     * microphone, mono, 128000, 44100 Hz, no auto-start, no keep-screen-on and no icon.
     */
    private String filePath = "";
    private String fileName = "";
    private int color = Color.BLACK;
    private int requestCode = 0;
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.MONO;
    private AudioEncodingBitRate encodingBitRate = AudioEncodingBitRate.HZ_128000;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_44100;
    private boolean autoStart = false;
    private boolean keepDisplayOn = false;
    private String description = "";
    private String numDoss = "";
    private String codExam = "";
    private String codExamen = "";
    private int icon = 0;

    /**
     * Private, so instances come only from with().
     */
    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setEncodingBitRate(AudioEncodingBitRate encodingBitRate) {
        this.encodingBitRate = encodingBitRate;
        return this;
    }

    public AndroidAudioRecorder setAudioSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public AndroidAudioRecorder setDescription(String description) {
        this.description = description;
        return this;
    }

    public AndroidAudioRecorder setNumDoss(String numDoss) {
        this.numDoss = numDoss;
        return this;
    }

    public AndroidAudioRecorder setCodExam(String codExam) {
        this.codExam = codExam;
        return this;
    }

    public AndroidAudioRecorder setCodExamen(String codExamen) {
        this.codExamen = codExamen;
        return this;
    }

    /**
     * Drawable resource id of the patient icon, as CompteRendu.getIcon() gives it.
     */
    public AndroidAudioRecorder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Each value is put as the type the screen reads it back with: strings, ints and booleans
     * directly, and the enum settings as Serializable, which every Java enum is.
     */
    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_CHANNEL, channel);
        intent.putExtra(EXTRA_BIT_RATE, encodingBitRate);
        intent.putExtra(EXTRA_SAMPLE_RATE, sampleRate);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        intent.putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_NUM_DOSS, numDoss);
        intent.putExtra(EXTRA_COD_EXAM, codExam);
        intent.putExtra(EXTRA_COD_EXAMEN, codExamen);
        intent.putExtra(EXTRA_ICON, icon);
        // The caller's onActivityResult receives this requestCode together with the result the
        // recorder screen sets.
        activity.startActivityForResult(intent, requestCode);
    }
}
