/*
 * Tests the dictation flow end to end against the stub clinic server, driving the real screens by
 * hand: sign in, open the report list, go through the permission screen to the recorder screen,
 * then check what reached the server or stayed on disk. Robolectric starts no activity by itself,
 * so each test takes the recorded intent and builds the next screen, and hands results back with
 * receiveResult. The helpers find a row by forcing a RecyclerView layout, find its buttons by
 * their text, and read the signed-in user's token to make their own authenticated requests.
 */
package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.LoginActivity;
import com.ixsalin.clinisys.comptesrendu.activity.PlayerActivity;
import com.ixsalin.clinisys.comptesrendu.activity.RecorderActivity;
import com.ixsalin.clinisys.comptesrendu.adapter.CompteRenduAdapter;
import com.ixsalin.clinisys.comptesrendu.audioRecorder.lib.AudioRecorderActivity;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

import clinicserver.ClinicServer;

public class DictationTest extends ClinicTestBase {

    @Before
    public void storageOfThisTest() {
        // Each test has its own external storage, the paths Config computed once point at the first.
        Config.PATHCLINISYS = Environment.getExternalStorageDirectory() + "/Android/data/Clinisys/";
        // Derived from PATHCLINISYS, so it must be set after it.
        Config.PATHAUDIO = Config.PATHCLINISYS + "AudioCR/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void dictationRecordedFromTheListReachesTheServer() throws Exception {
        ListCompteRenduActivity list = openList();
        Intent toRecorder = dictate(list, "100101");
        // The toast and the empty audio folder together show the take was sent and its local file
        // removed before the list gets the recorder's result.
        assertEquals("Dictée envoyée avec succès", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(Config.PATHAUDIO).list().length);
        // The list only gets the result when it is handed over here; the new state then arrives
        // through Volley, hence the wait.
        shadowOf(list).receiveResult(toRecorder, Activity.RESULT_OK, null);
        idleUntil(() -> "dictee".equals(report(list, "100101").getEtat()));
        assertEquals(R.drawable.microphone, icon(row(list, "100101"), R.id.iconEtat));

        // The server holds both parts of the take (recorded, paused, resumed) as one whole WAV file.
        byte[] wav = get("/radiologie/api/findAudioByNumDemandeAndCodeExam?numDemande=100101&codeExam=RXTHO");
        // The WAV header is little-endian: offset 4 holds the RIFF size (whole file less 8), 24
        // the sample rate, 40 the data size (whole file less the 44-byte header).
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(44100, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        // At 2 bytes per sample, 44100 * 2 * 3 / 2 = 132300 bytes, 1.5 s of audio. The take has
        // two one-second parts, so more than that shows both parts were kept.
        assertTrue(wav.length > 44 + 44100 * 2 * 3 / 2);
    }

    @Test
    public void dictationTheServerMissedStaysCountedUntilSyncSendsIt() throws Exception {
        ListCompteRenduActivity list = openList();
        // The port is kept so the restarted server answers at the address the registry setting
        // already points to.
        int port = URI.create(server.url()).getPort();
        // Stopped before dictating, so the upload fails and the file stays.
        server.stop();
        Intent toRecorder = dictate(list, "100101");
        assertEquals("Dictée non envoyée, elle sera synchronisée plus tard", ShadowToast.getTextOfLatestToast());
        String[] left = new File(Config.PATHAUDIO).list();
        assertEquals(1, left.length);
        assertTrue(left[0], left[0].startsWith("100101-RXTHO-admin-") && left[0].endsWith(".wav"));

        // The server comes back, without the old session: the list counts the file left and
        // sends the user back to the sign-in form.
        server = ClinicServer.start(port);
        shadowOf(list).receiveResult(toRecorder, Activity.RESULT_OK, null);
        // The count and the sync banner (a non-zero height) appear once the list has the result,
        // before it hears from the server.
        assertEquals("Vous avez 1 dictée(s) non envoyées !", ((TextView) list.findViewById(R.id.txtNumber)).getText().toString());
        assertTrue(list.findViewById(R.id.linSynch).getLayoutParams().height != 0);
        // The list finishes only after the server's answer comes back on Volley's threads.
        idleUntil(list::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A fresh sign-in opens a new list; the file is still on disk, so the count and the row's
        // alert icon carry over.
        ListCompteRenduActivity again = openList();
        assertEquals("Vous avez 1 dictée(s) non envoyées !", ((TextView) again.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals(View.VISIBLE, row(again, "100101").findViewById(R.id.iconAlerte).getVisibility());
        again.findViewById(R.id.btnSync).performClick();
        // The file is deleted first, and the row's new state arrives afterwards with the refresh,
        // so each is awaited in turn.
        idleUntil(() -> new File(Config.PATHAUDIO).list().length == 0);
        idleUntil(() -> "dictee".equals(report(again, "100101").getEtat()));
        // A height of 0 is how the list hides the sync banner.
        assertEquals(0, again.findViewById(R.id.linSynch).getLayoutParams().height);
        assertEquals(View.INVISIBLE, row(again, "100101").findViewById(R.id.iconAlerte).getVisibility());
    }

    @Test
    public void playerPlaysTheReportsDictationOrSaysThereIsNone() throws Exception {
        ListCompteRenduActivity list = openList();
        // The first click opens the row's buttons; row is looked up again because the layout pass
        // can bind a different view.
        row(list, "100104").performClick();
        button(row(list, "100104"), "Écouter").performClick();
        Intent toPlayer = shadowOf(list).getNextStartedActivity();
        // Must run before the player is built, so ShadowMediaPlayer knows the data source when the
        // player sets it.
        mediaAsTheServerAnswers("100104", "IRMCE");
        PlayerActivity player = launch(PlayerActivity.class, toPlayer);
        // Lets the player's preparation callbacks run.
        settle();
        TextView status = player.findViewById(R.id.txtStatus);
        assertEquals("Dictée prête", status.getText().toString());
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals("Lecture en cours", status.getText().toString());
        assertTrue(player.findViewById(R.id.btnPause).isEnabled());

        // Not dictated yet: the server has no audio for it.
        mediaAsTheServerAnswers("100101", "RXTHO");
        // Launched directly with the report under the "CompteRendu" extra, without going through
        // the list.
        PlayerActivity none = launch(PlayerActivity.class, new Intent().putExtra("CompteRendu", report(list, "100101")));
        settle();
        assertEquals("Aucune dictée trouvée", ((TextView) none.findViewById(R.id.txtStatus)).getText().toString());
        assertFalse(none.findViewById(R.id.btnPlay).isEnabled());
    }

    @Test
    public void recorderOpensOnceThePermissionsAskedForAreGranted() {
        ListCompteRenduActivity list = openList();
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(both);
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, tapDicter(list, "100101")).setup().get();
        // Robolectric records the permission request as a started activity with this action;
        // clearing it lets the next lookup return the recorder screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(recorder).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ShadowActivity.PermissionsRequest asked = shadowOf(recorder).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        // Permissions are granted in the app before the callback is fed, so any check the recorder
        // makes also passes.
        recorder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioRecorderActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takeClosedAfterTheRecorderScreenWasRecreatedIsDeleted() throws InterruptedException {
        ListCompteRenduActivity list = openList();
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, tapDicter(list, "100101")).setup().get();
        // setup() keeps the controller so the screen can be recreated.
        ActivityController<AudioRecorderActivity> screen = Robolectric.buildActivity(AudioRecorderActivity.class, shadowOf(recorder).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.btnRecord).performClick();
        // Gives the recording time to create its file.
        Thread.sleep(500);
        screen.recreate();
        // The take's file survives recreation.
        assertEquals(1, new File(Config.PATHAUDIO).list().length);
        screen.get().findViewById(R.id.btnClose).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        // Closing the recreated screen cancels and still deletes that file.
        assertEquals(0, new File(Config.PATHAUDIO).list().length);
    }

    // ---------------------------------------------------------------- helpers

    /** Stands the player's media in for the server's answer to the one request the app should make. */
    private void mediaAsTheServerAnswers(String numDemande, String codeExam) throws IOException {
        // The same URL and token the app uses, so the answer matches what the player would get.
        String url = server.url() + "/radiologie/api/findAudioByNumDemandeAndCodeExam?numDemande=" + numDemande + "&codeExam=" + codeExam;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("x-auth-token", token());
        // The DataSource has to equal the one the player builds from the URL and header for
        // ShadowMediaPlayer to match it; MediaInfo(2000, 0) is a 2000 ms clip with no preparation
        // delay.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url), Collections.singletonMap("x-auth-token", token()));
        // Status 200 makes the media playable; any other status makes preparing it throw, which
        // the player reports as no dictation.
        if (c.getResponseCode() == 200) ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        else ShadowMediaPlayer.addException(source, new IOException("HTTP " + c.getResponseCode()));
    }

    private ListCompteRenduActivity openList() {
        ListCompteRenduActivity list = launch(ListCompteRenduActivity.class, signIn("admin", "admin"));
        // The rows come through Volley, so wait until the adapter is set and holds at least one.
        idleUntil(() -> adapter(list) != null && adapter(list).getItemCount() > 0);
        return list;
    }

    private static CompteRenduAdapter adapter(ListCompteRenduActivity list) {
        return (CompteRenduAdapter) ((RecyclerView) list.findViewById(R.id.rvCompteRendu)).getAdapter();
    }

    /**
     * Matches the given string against getCodeExam(); a missing row fails the test through
     * AssertionError.
     */
    private static int position(ListCompteRenduActivity list, String codeExam) {
        for (int i = 0; i < adapter(list).getItemCount(); i++) {
            if (adapter(list).getItems().get(i).getCodeExam().equals(codeExam)) return i;
        }
        throw new AssertionError("no row " + codeExam);
    }

    private static CompteRendu report(ListCompteRenduActivity list, String codeExam) {
        return adapter(list).getItems().get(position(list, codeExam));
    }

    private static View row(ListCompteRenduActivity list, String codeExam) {
        RecyclerView rv = list.findViewById(R.id.rvCompteRendu);
        int pos = position(list, codeExam);
        // Robolectric runs no layout by itself; without this scroll, measure and layout at
        // 1080x1920, findViewHolderForAdapterPosition finds no holder for the row.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View button(View row, String label) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view with the label, or the test fails.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static int icon(View row, int id) {
        // The resource id the icon's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's buttons, taps Dicter, records, pauses, resumes and ends a take on the recorder screen. */
    private Intent dictate(ListCompteRenduActivity list, String codeExam) throws InterruptedException {
        Intent toRecorder = tapDicter(list, codeExam);
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, toRecorder).setup().get();
        Intent toScreen = shadowOf(recorder).getNextStartedActivity();
        AudioRecorderActivity screen = Robolectric.buildActivity(AudioRecorderActivity.class, toScreen).setup().get();
        View record = screen.findViewById(R.id.btnRecord);
        record.performClick();
        // One second of recording, then two clicks pause and resume, then one more second before
        // Done.
        Thread.sleep(1000);
        record.performClick();
        record.performClick();
        Thread.sleep(1000);
        screen.findViewById(R.id.btnDone).performClick();
        // The screen finishes after it writes the take, not within the click.
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's result is handed to the recorder by hand, as Robolectric delivers no
        // results between these screens.
        shadowOf(recorder).receiveResult(toScreen, Activity.RESULT_OK, null);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The caller needs this intent to hand the recorder's result to the list.
        return toRecorder;
    }

    /** Opens the row's buttons and taps Dicter: the intent to the permissions screen. */
    private static Intent tapDicter(ListCompteRenduActivity list, String codeExam) {
        row(list, codeExam).performClick();
        button(row(list, codeExam), "Dicter").performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static String token() {
        // The token stored for the active user when signing in.
        return new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getToken();
    }

    private byte[] get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("x-auth-token", token());
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body into memory.
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
