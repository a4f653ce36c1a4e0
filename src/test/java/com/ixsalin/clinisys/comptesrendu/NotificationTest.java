/*
 * Tests the background service that watches reports for state changes after sign-in. Its first
 * start fills Config.compteRendusNotification as a baseline without notifying, and a second start
 * does not load it again. After a dictation upload changes a waiting report, letting
 * MainServiceNotification.INTERVALLE of main-looper time pass triggers the next look. That look
 * posts exactly one notification, which opens the report list. A further look with nothing changed
 * posts none. With no signed-in user the service stops itself and never fills the list.
 * uploadDictation builds the multipart request by hand, using the stored user's token.
 */
package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.notification.MainServiceNotification;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class NotificationTest extends ClinicTestBase {

    @Test
    public void aReportWhoseStateChangedIsNotifiedOnce() throws Exception {
        signIn("admin", "admin");
        // Flags 0 and start id 1. The second start below uses id 2, as a real second delivery
        // would.
        ServiceController<MainServiceNotification> service = Robolectric.buildService(MainServiceNotification.class).create().startCommand(0, 1);
        // The first look only records the current reports, so no notification is expected yet.
        idleUntil(() -> !Config.compteRendusNotification.isEmpty());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(0, notifications.getAllNotifications().size());

        // A second start does not look again.
        CompteRendu seen = Config.compteRendusNotification.get(0);
        service.startCommand(0, 2);
        settle();
        // assertSame compares identity. The same object at index 0 shows the second start did not
        // replace the list.
        assertSame(seen, Config.compteRendusNotification.get(0));

        // Amel Trabelsi's radio thorax, waiting, gets its dictation: the next look tells it.
        assertEquals("true", uploadDictation("100101-RXTHO-admin.mp3"));
        // Advancing the main looper by one interval lets the next look run. The waits below then
        // cover its network answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainServiceNotification.INTERVALLE));
        idleUntil(() -> notifications.getAllNotifications().size() > 0);
        settle();
        // Exactly one notification: only the report whose state changed is told, not every report
        // in the list.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Amel Trabelsi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nouvel état : Dictée", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent. Its shadow's saved intent gives the screen a tap would
        // open.
        assertEquals(ListCompteRenduActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Nothing changed since: the next look tells nothing.
        manager.cancelAll();
        CompteRendu before = Config.compteRendusNotification.get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainServiceNotification.INTERVALLE));
        // Each look replaces the element at index 0, so a different object shows this look has
        // finished before the count is taken.
        idleUntil(() -> Config.compteRendusNotification.get(0) != before);
        settle();
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void withNoSignedInUserTheServiceStops() {
        MainServiceNotification service = Robolectric.buildService(MainServiceNotification.class).create().startCommand(0, 1).get();
        // isStoppedBySelf means the service called stopSelf during its start command.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Two intervals pass, so any look that had been scheduled would have run, yet the list
        // stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainServiceNotification.INTERVALLE * 2));
        settle();
        assertTrue(Config.compteRendusNotification.isEmpty());
    }

    /** Posts a dictation to the upload endpoint as the app does (multipart part "file", token header). */
    private String uploadDictation(String fileName) throws Exception {
        // The same boundary text opens the part and, with a trailing "--", closes the body, so it
        // must not occur inside the content.
        String boundary = "dictee-boundary";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/radiologie/api/uploadAudio").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // getUserActive is null without a prior signIn, so this helper needs a signed-in user.
        c.setRequestProperty("x-auth-token", new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getToken());
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single part named file carrying the given file name. Its content is
            // only the four letters RIFF, labelled audio/wav. Multipart lines end in CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: audio/wav\r\n\r\nRIFF\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request. Checking for 200 first matters because getInputStream
        // throws an IOException for an error status.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
