/*
 * Shows the patient heading of a report and plays its dictation, streamed over HTTP with the
 * active user's token. onCreate reads the report from the intent and the active user and clinic
 * from the local store. It then draws the description and calls loadDictee with both buttons
 * disabled. The MediaPlayer prepares asynchronously: onPrepared enables Play, while a player error
 * or a setDataSource failure goes to noDictee. The prepared flag guards each player call made from
 * the buttons and onPause, and onDestroy releases the player.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the dictation of the report passed in the "CompteRendu" extra, streamed from the server
 * with the user's token.
 */
public class PlayerActivity extends AppCompatActivity {

    String TAG = "PlayerActivity";

    TextView txtDesc, txtStatus;
    ImageView imgIcon;
    Button btnPlay, btnPause, btnClose;

    MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and an error; Play, Pause and onPause check it before touching
     * the player.
     */
    boolean prepared = false;

    CompteRendu compteRendu = new CompteRendu();
    User user = new User();
    Clinique clinique = new Clinique();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        txtDesc = findViewById(R.id.txtDesc);
        txtStatus = findViewById(R.id.txtStatus);
        imgIcon = findViewById(R.id.imgIcon);
        btnPlay = findViewById(R.id.btnPlay);
        btnPause = findViewById(R.id.btnPause);
        btnClose = findViewById(R.id.btnClose);

        Intent intent = getIntent();
        compteRendu = (CompteRendu) intent.getSerializableExtra("CompteRendu");

        user = new UserDAO(getBaseContext()).getUserActive();
        // The clinic is looked up by the active user's code; its URL is the base of the audio
        // request.
        clinique = new CliniqueDAO(getBaseContext()).getCliniqueByCodeCli(user.getCodeCli());

        // Même description que l'écran d'enregistrement
        String description = "<b>" + compteRendu.getPatient() + "</b> " +
                DateFunction.getAgeFromTimeStamp(compteRendu.getDatNai()) +
                "<br>NumDoss : <b>" + compteRendu.getNdossier() + "</b>" +
                "<br> Identifiant : <b>" + compteRendu.getIdentifiant() + "</b>";
        txtDesc.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        imgIcon.setImageResource(compteRendu.getIcon());

        // Both stay disabled until the stream is prepared; the first Play enables Pause.
        btnPlay.setEnabled(false);
        btnPause.setEnabled(false);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) return;
                // After playback completes, start() plays again from the beginning, so Play also
                // works as replay.
                mediaPlayer.start();
                btnPause.setEnabled(true);
                txtStatus.setText("Lecture en cours");
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    txtStatus.setText("Lecture en pause");
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadDictee();
    }

    /**
     * Prepares the player on the server's audio for this exam; an error (e.g. 404) means there is
     * no dictation.
     */
    void loadDictee() {
        // numDemande takes getCodeExam() and codeExam takes getCodeExamen(); both values are
        // appended without URL encoding.
        String url = clinique.getUrlCli(user) + REST.FIND_AUDIO_BY_NUMDEMANDE_AND_CODEEXAM
                + "numDemande=" + compteRendu.getCodeExam() + "&codeExam=" + compteRendu.getCodeExamen();
        Map<String, String> headers = new HashMap<>();
        // The token goes in a header handed to setDataSource, because the player fetches the audio
        // itself rather than through Volley.
        headers.put("x-auth-token", user.getToken());

        txtStatus.setText("Chargement de la dictée...");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                btnPlay.setEnabled(true);
                txtStatus.setText("Dictée prête");
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                txtStatus.setText("Lecture terminée");
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError " + what + " " + extra);
                noDictee();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards.
                return true;
            }
        });
        try {
            // prepareAsync returns at once; the result arrives later in onPrepared or onError, on
            // the main thread where the player was created.
            mediaPlayer.setDataSource(this, Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setDataSource", e);
            noDictee();
        }
    }

    void noDictee() {
        prepared = false;
        btnPlay.setEnabled(false);
        btnPause.setEnabled(false);
        txtStatus.setText("Aucune dictée trouvée");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen is left and does not resume by itself on return.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            txtStatus.setText("Lecture en pause");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset keep the native player from being released twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
