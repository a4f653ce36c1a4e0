/*
 * Opens an audio recorder screen for one report passed in the starting Intent, once storage and
 * microphone permissions are held. onCreate loads the active user and their clinic, creates the
 * storage folders and reads the CompteRendu extra. It then builds an HTML description and calls
 * verifierPermission. That method either opens the recorder through getRecorder or requests the
 * missing permissions, whose results come back through onRequestPermissionsResult to the
 * EasyPermissions callbacks. When the recorder screen returns with request code 0, this activity
 * finishes and passes RESULT_OK on to its caller.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AndroidAudioRecorder;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AudioChannel;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AudioEncodingBitRate;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AudioSampleRate;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AudioSource;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.FileFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class RecorderActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Static, so every instance shares it and other classes can read it; onCreate replaces this
     * initial empty object with the one from the Intent.
     */
    public static CompteRendu compteRendu = new CompteRendu();
    String description;
    MaterialDialog progress;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    int accessLevel = 0;
    /**
     * Both stay empty until getRecorder builds them for the current report.
     */
    String filePath = "", fileNameUploadFile = "";
    Clinique clinique = new Clinique();
    public User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        // This recorder is configured but never prepared or started, and is released at once.
        // Recording goes through AndroidAudioRecorder instead.
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioEncodingBitRate(128000);
        mediaRecorder.release();

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();
        // The clinic is looked up with the active user's code, so the user must be loaded first.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        // Create folder
        FileFunction.createFolder(Environment.getExternalStorageDirectory() + "/Android/");
        FileFunction.createFolder(Environment.getExternalStorageDirectory() + "/Android/data/");
        // The app folders come after their parents under external storage; PATHAUDIO is the folder
        // getRecorder writes the recording into.
        FileFunction.createFolder(Config.PATHCLINISYS);
        FileFunction.createFolder(Config.PATHAUDIO);

        Intent intent = getIntent();
        // The starting Intent must carry a serializable CompteRendu extra, because the description
        // below reads it straight away.
        compteRendu = (CompteRendu) intent.getSerializableExtra("CompteRendu");

        // HTML for the recorder screen: the patient name in bold followed by the age, then the
        // folder number and the identifier on separate lines.
        description = "<b>" + compteRendu.getPatient() + "</b> " +
                DateFunction.getAgeFromTimeStamp(compteRendu.getDatNai()) +
                "<br>NumDoss : <b>" + compteRendu.getNdossier() + "</b>" +
                "<br> Identifiant : <b>" + compteRendu.getIdentifiant() + "</b>";

        verifierPermission();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 0 is the request code getRecorder gives the recorder; a result other than OK or CANCELED
        // leaves this activity open.
        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {

                setResult(RESULT_OK);
                finish();

            } else if (resultCode == RESULT_CANCELED) finish();

        }

    }

    public void getRecorder() {

        String currentTimeStamp = DateFunction.getDateNowNum();
        String codeExam = compteRendu.getCodeExam();
        String codeExamen = compteRendu.getCodeExamen();
        String userName = user.getUserName();

        // For codeExam A, codeExamen B, user u and timestamp T, the recording goes to
        // PATHAUDIO/A-B-u-T.wav.
        filePath = Config.PATHAUDIO + "/" + codeExam + "-" + codeExamen + "-" + userName + "-" + currentTimeStamp + ".wav";

        // The upload name has no timestamp, so A-B-u.mp3 is the same for every recording of that
        // exam by that user.
        fileNameUploadFile = codeExam + "-" + codeExamen + "-" + userName + ".mp3";

        int color = getResources().getColor(R.color.colorPrimaryDark);
        // Must stay equal to the value checked in onActivityResult, or the recorder's result is
        // ignored.
        int requestCode = 0;


        AndroidAudioRecorder.with(this)
                .setFilePath(filePath)
                .setFileName(fileNameUploadFile)
                .setColor(color)
                .setRequestCode(requestCode)

                .setSource(AudioSource.MIC)
                .setChannel(AudioChannel.MONO)
                .setEncodingBitRate(AudioEncodingBitRate.HZ_128000)
                .setAutoStart(false)
                .setKeepDisplayOn(true)
                .setDescription(description)
                .setNumDoss(compteRendu.getNdossier())
                .setCodExam(compteRendu.getCodeExam())
                .setCodExamen(compteRendu.getCodeExamen())
                .setIcon(compteRendu.getIcon())
                .setAudioSampleRate(AudioSampleRate.HZ_44100)

                // Start recording
                .record();
    }

    /**
     * accessLevel counts permissions already held. The recorder opens only when both are present
     * on this call. A permission granted later through the request dialogs starts the check over,
     * from onPermissionsGranted.
     */
    public void verifierPermission() {
        // Both requests can go out in one call when neither permission is held; codes 1 and 2 tell
        // them apart in the callbacks.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            EasyPermissions.requestPermissions(this, "WRITE_EXTERNAL_STORAGE", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else
            accessLevel++;
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO))
            EasyPermissions.requestPermissions(this, "RECORD_AUDIO", 2, Manifest.permission.RECORD_AUDIO);
        else accessLevel++;

        // Every call adds to accessLevel without resetting it; onPermissionsGranted resets it first.
        if (accessLevel == 2) getRecorder();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("onPermissionsGranted", "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The reset is needed because a count of 1 left over from onCreate would reach 3 once both
        // permissions are held, and the recorder would then not open.
        accessLevel = 0;
        verifierPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("onPermissionsGranted", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Only a permanent denial shows the settings dialog; otherwise the activity stays open
        // with no recorder.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            new AppSettingsDialog.Builder(this).build().show();
    }
}
