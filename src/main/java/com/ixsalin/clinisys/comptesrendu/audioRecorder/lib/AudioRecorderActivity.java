/*
 * Runs a record, pause, resume and finish cycle around one WAV file. startRecording opens the file
 * on first use and starts an AudioRecord. A background thread copies PCM buffers into the
 * WavWriter and feeds levels to the visualizer, while a main-thread handler ticks the timer.
 * stopRecording ends the thread before the microphone is freed, and cancel, done and onDestroy
 * then close the file. done hands the closed file to uploadFile, a multipart POST carrying the
 * user's token, and the answer decides whether the file is deleted.
 */
package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.FileFunction;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyMultipartRequest;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Records a dictation as a 16-bit PCM WAV file at the path given by AndroidAudioRecorder, then
 * sends it to the server on "Terminer". Returns RESULT_OK once the sending is over (sent or not;
 * an unsent file stays for the list's sync) and RESULT_CANCELED when closed without it, the take
 * being deleted.
 */
public class AudioRecorderActivity extends AppCompatActivity {

    private static final String TAG = "AudioRecorderActivity";

    String filePath, fileName;
    /**
     * Filled once in onCreate from the extras; every AudioRecord and the WavWriter are built from
     * the same values, so resumed audio matches the header.
     */
    int sampleRate, channelMask, channelCount, audioSource;
    boolean autoStart;

    TextView txtDesc, txtTimer, txtStatus;
    ImageView imgIcon;
    Button btnRecord, btnDone, btnClose;
    GLAudioVisualizationView visualizerView;
    VisualizerHandler visualizerHandler;

    AudioRecord audioRecord;
    WavWriter wavWriter;
    Thread recordThread;
    /**
     * Written on the main thread and polled by the recording thread, hence volatile; setting it to
     * false is how stopRecording ends the loop.
     */
    volatile boolean isRecording = false;

    // Elapsed time of the take, counted by a tick every second while recording.
    int seconds = 0;
    final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every second until stopRecording removes it. seconds is never reset, so after
     * a resume the count goes on from the pause, and each start waits a full second before its
     * first tick.
     */
    final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            txtTimer.setText(formatTime(seconds));
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);

        Intent intent = getIntent();
        filePath = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        fileName = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_NAME);
        int color = intent.getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.BLACK);
        AudioSource source = (AudioSource) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SOURCE);
        AudioChannel channel = (AudioChannel) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_CHANNEL);
        AudioSampleRate rate = (AudioSampleRate) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE);
        // Missing enum extras fall back to the builder's own defaults, so the screen also works
        // when started without them.
        if (source == null) source = AudioSource.MIC;
        if (channel == null) channel = AudioChannel.MONO;
        if (rate == null) rate = AudioSampleRate.HZ_44100;
        audioSource = source.getSource();
        channelMask = channel.getChannel();
        channelCount = channel.getCount();
        sampleRate = rate.getSampleRate();
        autoStart = intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false);
        String description = intent.getStringExtra(AndroidAudioRecorder.EXTRA_DESCRIPTION);
        int icon = intent.getIntExtra(AndroidAudioRecorder.EXTRA_ICON, 0);

        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        txtDesc = findViewById(R.id.txtDesc);
        txtTimer = findViewById(R.id.txtTimer);
        txtStatus = findViewById(R.id.txtStatus);
        imgIcon = findViewById(R.id.imgIcon);
        btnRecord = findViewById(R.id.btnRecord);
        btnDone = findViewById(R.id.btnDone);
        btnClose = findViewById(R.id.btnClose);
        visualizerView = findViewById(R.id.visualizer);

        // Couleur de l'appelant sur l'en-tête et la barre d'état
        findViewById(R.id.layoutHeader).setBackgroundColor(color);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }

        if (description != null) {
            txtDesc.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        if (icon != 0) {
            imgIcon.setImageResource(icon);
        }
        txtTimer.setText(formatTime(0));

        visualizerHandler = new VisualizerHandler();
        // The handler feeds the visualizer view; the recording thread pushes levels into it.
        visualizerView.linkTo(visualizerHandler);

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    pauseRecording();
                } else {
                    startRecording();
                }
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Auto-start runs only after the listeners and the visualizer are set up, because
        // startRecording uses them.
        if (autoStart) startRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visualizerView.onResume();
    }

    @Override
    protected void onPause() {
        visualizerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed by the system: the take is kept as it is, with a valid header.
        stopRecording();
        // Order matters: the thread must stop writing before the file is closed. Both calls do
        // nothing when that is already done, as after cancel.
        closeFile();
        visualizerView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back counts as closing: the take is deleted and RESULT_CANCELED is returned.
        cancel();
    }

    /**
     * Starts the take, or goes on with it after a pause, appending to the same file.
     */
    void startRecording() {
        int bufferSize;
        try {
            // The writer is created only on the first start; a resume reuses it, so new audio is
            // appended after the pause point.
            if (wavWriter == null) {
                wavWriter = new WavWriter(filePath, sampleRate, channelCount);
            }
            // At least 4096 bytes, also when getMinBufferSize returns one of its negative error
            // codes.
            bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(audioSource, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord non initialisé");
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            Toast.makeText(getApplicationContext(), "Impossible de démarrer l'enregistrement", Toast.LENGTH_LONG).show();
            return;
        }

        isRecording = true;
        // The thread works on local copies, so it never reads the fields that stopRecording
        // clears.
        final AudioRecord record = audioRecord;
        final WavWriter writer = wavWriter;
        final byte[] buffer = new byte[bufferSize];
        // With 16-bit samples, 44100 Hz mono gives 44100 × 1 × 2 = 88200 bytes per second.
        final int bytesPerSecond = sampleRate * channelCount * 2;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.nanoTime();
                long total = 0;
                while (isRecording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // A zero or negative error code from read() is skipped and the loop polls
                    // again.
                    if (read <= 0) continue;
                    try {
                        writer.write(buffer, read);
                    } catch (IOException e) {
                        Log.e(TAG, "write", e);
                        // A write failure ends the thread; isRecording stays true until
                        // stopRecording joins the finished thread.
                        return;
                    }
                    visualizerHandler.onDataReceived(level(buffer, read));

                    // On a device read() blocks until the sound is there. A source that answers at
                    // once (the test stand-in) is held to the clock, one buffer at most per wait.
                    total += read;
                    // Milliseconds of audio written minus milliseconds elapsed. At 88200 bytes per
                    // second, a first 4096-byte buffer returned at once is 4096 × 1000 / 88200 =
                    // 46 ms ahead, so the thread sleeps min(46, 46) ms.
                    long ahead = total * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1000000;
                    if (ahead > 0) {
                        try {
                            Thread.sleep(Math.min(ahead, (long) buffer.length * 1000 / bytesPerSecond));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "AudioRecorder");
        recordThread.start();

        // The first tick comes one second after the start, not at once.
        timerHandler.postDelayed(timerTick, 1000);
        btnRecord.setText("Pause");
        txtStatus.setText("Enregistrement en cours");
    }

    /**
     * Pauses the take; the header is patched so the file is complete as it stands.
     */
    void pauseRecording() {
        stopRecording();
        try {
            // Patched only after the thread has stopped, so no write runs during the header
            // update.
            wavWriter.updateHeader();
        } catch (IOException e) {
            Log.e(TAG, "updateHeader", e);
        }
        visualizerHandler.stop();
        btnRecord.setText("Reprendre");
        txtStatus.setText("Enregistrement en pause");
    }

    /**
     * Stops the reading thread and frees the microphone.
     */
    void stopRecording() {
        // The timer is removed even when not recording.
        timerHandler.removeCallbacks(timerTick);
        if (!isRecording) return;
        isRecording = false;
        try {
            // Waits for the loop to leave read(), so the stop and release below never run while
            // the thread is inside the AudioRecord.
            recordThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "join", e);
        }
        recordThread = null;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    void closeFile() {
        // Set to null afterwards, so a later call, as from onDestroy after done, does nothing.
        if (wavWriter == null) return;
        try {
            wavWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
        wavWriter = null;
    }

    /**
     * Closing without "Terminer": the take is deleted.
     */
    void cancel() {
        stopRecording();
        closeFile();
        // Also a take this screen did not write, as after a rotation
        FileFunction.deleteFile(filePath);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Ends the take and sends it. Whatever the answer, the screen returns RESULT_OK.
     */
    void done() {
        stopRecording();
        // wavWriter is null only if no start got as far as creating it.
        if (wavWriter == null) {
            // Rien n'a été enregistré
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Closed before the upload so the header is final when the request reads the file's bytes.
        closeFile();
        // All three buttons stay off during the upload; the screen finishes from either callback.
        btnRecord.setEnabled(false);
        btnDone.setEnabled(false);
        btnClose.setEnabled(false);
        txtStatus.setText("Envoi de la dictée...");
        uploadFile();
    }

    void uploadFile() {
        UserDAO userDAO = new UserDAO(getBaseContext());
        final User user = userDAO.getUserActive();
        // The active user and its clinic are read again from the local store, and the clinic URL
        // is taken with that user.
        Clinique clinique = new CliniqueDAO(getBaseContext()).getCliniqueByCodeCli(user.getCodeCli());
        String url = clinique.getUrlCli(user) + REST.UPLOADAUDIO;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        boolean sent = false;
                        try {
                            // parseCharset without a default falls back to ISO-8859-1 when the
                            // answer names no charset.
                            String rawString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            Log.i("VOLLEY", rawString);
                            // Counted as sent only when the body is true, in any letter case, and
                            // the status is 200.
                            sent = rawString.equalsIgnoreCase("true") && response.statusCode == 200;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (sent) {
                            // Deleted only after a confirmed send; an unsent file stays at
                            // filePath.
                            FileFunction.deleteFile(filePath);
                            Toast.makeText(getApplicationContext(), "Dictée envoyée avec succès", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Dictée non envoyée, elle sera synchronisée plus tard", Toast.LENGTH_LONG).show();
                        }
                        finishDone();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("volleyerror", String.valueOf(error));
                        Toast.makeText(getApplicationContext(), "Dictée non envoyée, elle sera synchronisée plus tard", Toast.LENGTH_LONG).show();
                        finishDone();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tags", "tagsDesc");
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<String, DataPart>();
                // The bytes are read when Volley builds the body, from the file that done()
                // closed; the part is named file and carries fileName.
                params.put("file", new DataPart(fileName, OtherFunction.convertAudioToByte(filePath)));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        VolleyFunction.getRequestQueue(this).add(multipartRequest);
    }

    void finishDone() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Level of a PCM 16-bit buffer in dB of its RMS amplitude (0 for silence, about 90 at full
     * scale), the scale VisualizerHandler expects.
     */
    static float level(byte[] buffer, int length) {
        // Two bytes per sample; an odd trailing byte is ignored.
        int samples = length / 2;
        if (samples == 0) return 0;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign, so
            // the bytes 0x00, 0x80 give -32768.
            short s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            // s*s is at most 32768 × 32768 = 1073741824, which fits in an int before it is added
            // to the double.
            sum += s * s;
        }
        double rms = Math.sqrt(sum / samples);
        // Below an rms of 1 the log would be negative, or minus infinity for silence, so the level
        // is clamped to 0. At full scale, 32767 gives 20 × log10(32767) ≈ 90.3.
        return rms < 1 ? 0 : (float) (20 * Math.log10(rms));
    }

    static String formatTime(int seconds) {
        // Minutes and seconds with two digits each: 125 gives 02:05, and from 100 minutes on the
        // minutes take three digits.
        return String.format(Locale.FRANCE, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
