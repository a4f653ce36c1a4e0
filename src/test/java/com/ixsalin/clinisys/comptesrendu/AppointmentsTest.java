/*
 * Robolectric tests that drive the reservation screens against the test server that ClinicTestBase
 * holds. They sign in, open the timetable from the report list's drawer, and check the grid's
 * rooms, block positions, filters and date changes, the booking form's checks and save, and the
 * refusal of bookings before the server's day and hour. Helpers find views by text, long-press a
 * column at a pixel height worked out from the hour, pick spinner items and dates, and read stored
 * rows from the server's REST endpoint to confirm what a save wrote. Positions are checked in
 * pixels through MINUTE, so they follow Config's hour height and zoom.
 */
package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.google.gson.JsonParser;
import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.activity.RendezVousActivity;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.model.RendezVous;
import com.ixsalin.clinisys.comptesrendu.model.RendezVousPk;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppointmentsTest extends ClinicTestBase {

    /**
     * Compared exactly with the latest toast, so it must match the screen's text character for
     * character.
     */
    private static final String REFUSED = "✖ Impossible de réserver à une date antérieure !";
    /** Pixels of one minute in the timetable. */
    private static final int MINUTE = Config.HEUREHEIGHT * Config.ZOOM / 60;

    @Test
    public void dayTimetableShowsEachAppointmentInItsRoomAtItsHour() {
        ListReservationActivity screen = openTimetable();
        // Taken before any reload so the count can be compared after the date change.
        long threads = volleyThreads();

        assertEquals("Radiologie conventionnelle", text(screen, R.id.txtTitleSpinner));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.textdateDu));
        assertNotNull(find(screen.rvSalle.getChildAt(0), "Salle Radio 1"));
        assertNotNull(find(screen.rvSalle.getChildAt(1), "Salle Radio 2"));

        View amel = block(screen, 0, "Amel Trabelsi");
        assertTrue(((TextView) amel.findViewById(R.id.txtEvent)).getText().toString().startsWith("08:30 - 08:45"));
        // 08:30 is 8 × 60 + 30 = 510 minutes, so the block's top sits 510 MINUTE below the column
        // top, after the spacer that precedes it.
        assertEquals((8 * 60 + 30) * MINUTE, amel.getTop());
        // Appointment 5002 comes as one row per exam: one block, both exams in its details.
        View youssef = block(screen, 1, "Youssef Hamdi");
        assertEquals(9 * 60 * MINUTE, youssef.getTop());
        // Spacer, the one block and the filler: the two exam rows of one appointment make a single
        // block.
        assertEquals(3, column(screen, 1).getChildCount());
        youssef.performClick();
        // The block's click opens a dialog that lists every exam of the appointment.
        String details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(details, details.contains("Radio bassin.") && details.contains("Radio rachis lombaire"));

        // The server's hour is red, and the three lists are scrolled together to it.
        int hour = ListReservationActivity.currentDate.get(Calendar.HOUR_OF_DAY);
        // Hour labels read "H:00 " with a trailing space, and find matches by substring.
        TextView hourRow = (TextView) find(screen.rvHeure, hour + ":00 ");
        assertEquals(Color.RED, hourRow.getCurrentTextColor());
        // The list cannot scroll past its range minus its height, so for late hours the expected
        // offset is the bottom of the list rather than the hour's position.
        int offset = Math.min(hour * 60 * MINUTE, screen.rvHeure.computeVerticalScrollRange() - screen.rvHeure.getHeight());
        assertEquals(offset, screen.rvHeure.computeVerticalScrollOffset());
        // rvEvent is measured by how far its first room column sits above the top, hence the minus
        // sign.
        assertEquals(offset, -screen.rvEvent.getChildAt(0).getTop());
        assertEquals(offset, screen.rvEventGrid.computeVerticalScrollOffset());

        // The doctor filter keeps that radiologist's appointments; "Tous" brings back all.
        pick(screen, R.id.spinnerMedRadio, "Dr Karim Ben Ali");
        // The reload is asynchronous, so the test waits for the grid to change rather than
        // asserting right away.
        idleUntil(() -> find(screen.rvEvent, "Youssef Hamdi") == null && find(screen.rvEvent, "Amel Trabelsi") != null);
        assertEquals("Dr Karim Ben Ali", text(screen, R.id.txtTitleFilter));
        ((Spinner) screen.findViewById(R.id.spinnerMedRadio)).setSelection(0);
        idleUntil(() -> find(screen.rvEvent, "Youssef Hamdi") != null);
        assertEquals("Tous", text(screen, R.id.txtTitleFilter));

        // The date picker shows another day: tomorrow has its one appointment in this centre.
        Calendar tomorrow = tomorrow();
        pickDate(screen, tomorrow);
        // Waiting until both of today's patients are gone proves the grid reloaded for the new
        // day.
        idleUntil(() -> find(screen.rvEvent, "Amel Trabelsi") == null && find(screen.rvEvent, "Youssef Hamdi") == null);
        assertNotNull(find(screen.rvEvent, "Nour Zribi"));
        assertEquals(DateFunction.getDateString(tomorrow), text(screen, R.id.textdateDu));
        assertEquals(threads, volleyThreads()); // the reloads started no threads of their own
    }

    /**
     * Books a slot through the form and checks the stored row and its place in the reloaded grid.
     */
    @Test
    public void bookingSavedFromTheFormShowsInTheTimetable() {
        ListReservationActivity screen = openTimetable();
        // Tomorrow, after that day's stored appointment in the room
        pickDate(screen, tomorrow());
        idleUntil(() -> find(screen.rvEvent, "Nour Zribi") != null);
        // On the day after, Nour Zribi's block starts at 08:00, so 09:00 in room 0 falls in the
        // empty space after it.
        longPress(screen, 0, 9);
        // The intent is kept so its result can be handed back at the end.
        Intent booking = shadowOf(screen).getNextStartedActivityForResult().intent;
        RendezVousActivity form = openForm(booking);

        assertEquals("Radiologie conventionnelle", ((Spinner) form.findViewById(R.id.spinnerCentre)).getSelectedItem());
        assertEquals("Salle Radio 1", ((Spinner) form.findViewById(R.id.spinnerSalle)).getSelectedItem());
        // The form takes the date shown on the timetable.
        assertEquals(text(screen, R.id.textdateDu), text(form, R.id.edtDate));
        assertEquals("09:00", text(form, R.id.edtHeure));

        // Exams: a repeated code is refused, the delete button removes one.
        pick(form, R.id.spinnerExam, "RXTHO | Radio thorax face");
        pick(form, R.id.spinnerExam, "RXBAS | Radio bassin");
        // RXTHO is already in the list, so this third pick only raises the toast and the list
        // stays at two rows.
        pick(form, R.id.spinnerExam, "RXTHO | Radio thorax face");
        assertEquals("✖ Ce code existe déja !", ShadowToast.getTextOfLatestToast());
        RecyclerView exams = form.findViewById(R.id.rvExam);
        assertEquals(2, exams.getChildCount());
        ArrayList<View> delete = new ArrayList<>(); // the button's id holds its row
        // The delete button is found by its content description "Supprimer".
        exams.getChildAt(1).findViewsWithText(delete, "Supprimer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exams.getChildCount());
        // Removing row 1 (RXBAS) leaves RXTHO alone.
        assertEquals("RXTHO", ((TextView) exams.getChildAt(0).findViewById(R.id.txtCode)).getText().toString());

        pick(form, R.id.spinnerMedecin, "Dr Mehdi Jaziri");
        pick(form, R.id.spinnerMedecinPres, "Dr Hatem Chaabane");
        ((EditText) form.findViewById(R.id.edtNom)).setText("Ben Salah");
        ((EditText) form.findViewById(R.id.edtPrenom)).setText("Rim");
        form.findViewById(R.id.btnSave).performClick();
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Narrowed to the doctor, prescriber, centre and room codes the form should have sent, so
        // exactly one stored row must match.
        JsonArray stored = storedRows("&codeMed=R03&codeMedPres=P02&codeCentre=1&codeSalle=S11");
        assertEquals(1, stored.size());
        // Only the exam left after the delete was saved.
        assertEquals("Radio thorax face", stored.get(0).getAsJsonObject().get("designationExam").getAsString());

        // Returning RESULT_OK for the booking makes the timetable reload its day.
        shadowOf(screen).receiveResult(booking, Activity.RESULT_OK, null);
        idleUntil(() -> find(screen.rvEvent, "Rim Ben Salah") != null);
        View rim = block(screen, 0, "Rim Ben Salah");
        assertTrue(((TextView) rim.findViewById(R.id.txtEvent)).getText().toString().startsWith("09:00 - 09:15"));
        // 09:00 is 540 minutes from the column top; Nour Zribi at 08:00 is 480.
        assertEquals(9 * 60 * MINUTE, rim.getTop());
        assertEquals(8 * 60 * MINUTE, block(screen, 0, "Nour Zribi").getTop());
        // Spacer, Nour Zribi, a 45-minute spacer from 08:15 to 09:00, Rim Ben Salah and the
        // filler.
        assertEquals(5, column(screen, 0).getChildCount());

        // A long press on a booked slot opens a new booking only, not that slot's details.
        int dialogs = ShadowDialog.getShownDialogs().size();
        longPress(screen, 0, 9);
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bookingInACentreWithNoRoomsCarriesNoRoomOfTheCentreBefore() {
        ListReservationActivity screen = openTimetable();
        // 23:00 today is a slot that the form opens for in room 0 of the first centre.
        longPress(screen, 0, 23);
        RendezVousActivity form = openForm(shadowOf(screen).getNextStartedActivityForResult().intent);
        Spinner rooms = form.findViewById(R.id.spinnerSalle);
        assertEquals("Salle Radio 1", rooms.getSelectedItem());

        // Explorations has no rooms, so the room spinner is left with its empty item only.
        pick(form, R.id.spinnerCentre, "Explorations");
        String exam = "ECG | Electrocardiogramme";
        // Both lists reload asynchronously: the test waits for the single room item and for the
        // new centre's exam at position 1.
        idleUntil(() -> rooms.getCount() == 1 && exam.equals(((Spinner) form.findViewById(R.id.spinnerExam)).getItemAtPosition(1)));
        settle();
        // The room chosen for the first centre must not stay selected.
        assertEquals("", rooms.getSelectedItem());
        pick(form, R.id.spinnerExam, exam);
        pick(form, R.id.spinnerMedecin, "Dr Mehdi Jaziri");
        ((EditText) form.findViewById(R.id.edtNom)).setText("Ben Salah");
        ((EditText) form.findViewById(R.id.edtPrenom)).setText("Rim");
        form.findViewById(R.id.btnSave).performClick();
        idleUntil(form::isFinishing);
        // The booking is read back under centre code 4 and carries an empty room code.
        JsonArray stored = storedRows("&codeCentre=4");
        assertEquals(1, stored.size());
        assertEquals("", stored.get(0).getAsJsonObject().get("codeSalle").getAsString());
    }

    /**
     * Checks that save reports the first missing field in a fixed order and that back asks before
     * quitting.
     */
    @Test
    public void saveChecksExamDoctorNameAndFirstNameInTurnAndQuittingAsksFirst() {
        ListReservationActivity screen = openTimetable();
        // Row count before, to prove later that no refused save reached the server.
        int before = storedRows("").size();
        // The add button books without a slot, so the form's hour comes from the server's current
        // time.
        screen.findViewById(R.id.btnAddRdv).performClick();
        RendezVousActivity form = openForm(shadowOf(screen).getNextStartedActivityForResult().intent);
        // A whole-day booking starts at the server's time.
        assertEquals(String.format("%02d:%02d", ListReservationActivity.currentDate.get(Calendar.HOUR_OF_DAY),
                ListReservationActivity.currentDate.get(Calendar.MINUTE)), text(form, R.id.edtHeure));
        View save = form.findViewById(R.id.btnSave);

        // Each click reports only the first missing item: exam, then doctor, then name, then first
        // name.
        save.performClick();
        assertEquals("✖ Veuillez choisir au moins un examen !", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.spinnerExam, "RXBAS | Radio bassin");
        save.performClick();
        assertEquals("✖ Veuillez choisir un médecin !", ShadowToast.getTextOfLatestToast());
        // Item 1 is the first selectable doctor; pick refuses position 0.
        pick(form, R.id.spinnerMedecin, ((Spinner) form.findViewById(R.id.spinnerMedecin)).getItemAtPosition(1).toString());
        save.performClick();
        assertEquals("✖ Veuillez saisir votre nom !", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtNom)).setText("Ben Salah");
        save.performClick();
        assertEquals("✖ Veuillez saisir votre prénom !", ShadowToast.getTextOfLatestToast());
        // Lets any pending request finish so that the row count would show a stray save.
        settle();
        assertEquals(before, storedRows("").size());

        form.onBackPressed();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous quitter ?", confirm.getContentView().getText().toString());
        // The form stays open until the confirmation is accepted.
        assertFalse(form.isFinishing());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(form.isFinishing());
        // Quitting sets no RESULT_OK, so the timetable does not reload.
        assertNotEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /**
     * Feeds three appointments directly to the layout and checks the heights it gives each room's
     * entries.
     */
    @Test
    public void layoutStacksSpacerAppointmentAndFillerIntoOneDayForEachRoom() {
        ListReservationActivity screen = openTimetable();
        // Rooms S11 and S12 of the day shown; the hour may come on another day, as the server may send it.
        screen.addRDV(new ArrayList<>(List.of(appointment("S11", 9, 30), appointment("S12", 10, 0), appointment("S11", 23, 50))));

        // Each room's spacer counts the minutes from midnight (or from the previous appointment's
        // end), each appointment 15 minutes, cut at the end of the day; a filler closes the day.
        List<Integer> s11 = heights(ListReservationActivity.salles.get(0).getReservations());
        List<Integer> s12 = heights(ListReservationActivity.salles.get(1).getReservations());
        // S11: spacer 9:30 = 570, block 15, spacer 9:45 to 23:50 = 845, then the 23:50 block cut
        // to 9 and a filler of 1; S12: 600 + 15 + a filler of 825. Both sum to 1440.
        assertEquals(List.of(570, 15, 845, 9, 1), s11);
        assertEquals(List.of(600, 15, 825), s12);
        for (List<Integer> day : List.of(s11, s12)) {
            assertEquals(24 * Config.HEUREHEIGHT, day.stream().mapToInt(Integer::intValue).sum());
        }
    }

    /**
     * Checks that bookings are refused at hours before the server's hour today and at any hour the
     * day before.
     */
    @Test
    public void bookingIsRefusedBeforeTheServersDayAndHour() {
        ListReservationActivity screen = openTimetable();
        int hour = ListReservationActivity.currentDate.get(Calendar.HOUR_OF_DAY);

        // Today: the add button and a long press at the server's hour open the form.
        screen.findViewById(R.id.btnAddRdv).performClick();
        // The add button passes "heure" as the string "0", whereas a long press passes the hour as
        // an int.
        assertEquals("0", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("heure"));
        longPress(screen, 1, hour);
        Intent atHour = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(hour, atHour.getIntExtra("heure", -1));
        // Room 1 of the first centre is S12.
        assertEquals("S12", ((Salle) atHour.getSerializableExtra("Salle")).getCodeSalle());
        // At hour 0 there is no earlier hour today to try.
        if (hour > 0) {
            longPress(screen, 1, hour - 1);
            assertNull(shadowOf(screen).getNextStartedActivityForResult());
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        }

        // The day before: refused from the button and at any hour.
        Calendar yesterday = (Calendar) ListReservationActivity.currentDate.clone();
        yesterday.add(Calendar.DATE, -1);
        pickDate(screen, yesterday);
        // Yesterday's grid is ready when today's patient is gone and both rooms are drawn.
        idleUntil(() -> find(screen.rvEvent, "Amel Trabelsi") == null && screen.rvEvent.getChildCount() == 2);
        screen.findViewById(R.id.btnAddRdv).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // Clears the earlier toast so that the next assertion can only pass on a new refusal.
        ShadowToast.reset();
        // Even the last hour of the day before is refused.
        longPress(screen, 0, 23);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, opens the timetable from the drawer as the user does and waits for the first centre's day. */
    private ListReservationActivity openTimetable() {
        // An admin account, so the report list and the timetable use the unfiltered view.
        ListCompteRenduActivity reports = launch(ListCompteRenduActivity.class, signIn("admin", "admin"));
        ((View) find(reports.getWindow().getDecorView(), "Rendez vous").getParent()).performClick();
        // The drawer click only records the intent; the screen is launched from it here.
        ListReservationActivity screen = launch(ListReservationActivity.class, shadowOf(reports).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // only this screen's starts count
        // The first centre's day is ready when Amel Trabelsi shows and both room columns are
        // drawn.
        idleUntil(() -> find(screen.rvEvent, "Amel Trabelsi") != null && screen.rvEvent.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the delayed scroll to the hour
        return screen;
    }

    /**
     * Waits until the exam, doctor, prescriber and payer lists have come from the server.
     */
    private RendezVousActivity openForm(Intent booking) {
        RendezVousActivity form = launch(RendezVousActivity.class, booking);
        idleUntil(() -> ((Spinner) form.findViewById(R.id.spinnerExam)).getCount() == 4
                && ((Spinner) form.findViewById(R.id.spinnerMedecin)).getCount() > 1
                && ((Spinner) form.findViewById(R.id.spinnerMedecinPres)).getCount() == 4
                && ((Spinner) form.findViewById(R.id.spinnerOrganisme)).getCount() == 4);
        settle(); // the centre spinner's first selection asks for the rooms and exams again
        return form;
    }

    /** Selects the item with this label, as the spinner's search dialog does. */
    private static void pick(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) if (label.equals(spinner.getItemAtPosition(i))) position = i;
        // A label found only at position 0, or not at all, fails the test; if a label repeats, the
        // last match is used.
        assertTrue(label, position > 0);
        spinner.setSelection(position);
        // Idling runs the spinner's selection listener and any reload it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Based on the server's date held by the screen, not the device clock.
     */
    private static Calendar tomorrow() {
        Calendar day = (Calendar) ListReservationActivity.currentDate.clone();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** Picks the day in the screen's date picker. */
    private static void pickDate(ListReservationActivity screen, Calendar day) {
        screen.findViewById(R.id.textdateDu).performClick();
        // The picker is shown through a fragment transaction, so it must be executed before the
        // fragment can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Calls the picker's listener directly instead of tapping its calendar.
        picker.getOnDateSetListener().onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Touches room's column at the hour, holds past the long-press time and releases. */
    private static void longPress(ListReservationActivity screen, int room, int hour) {
        // One minute below the hour line, so y falls inside the cell that covers hour:01 and never
        // on a boundary between cells; hour 9 gives 541 × MINUTE.
        int y = hour * 60 * MINUTE + MINUTE;
        for (int i = 0; i < column(screen, room).getChildCount(); i++) {
            View cell = column(screen, room).getChildAt(i);
            if (cell.getTop() <= y && y < cell.getBottom()) {
                long now = SystemClock.uptimeMillis();
                cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y - cell.getTop(), 0));
                // Held 100 ms past the long-press timeout so the long press fires before the
                // finger lifts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
                cell.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y - cell.getTop(), 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No cell covers that height, so the test fails.
        throw new AssertionError("no cell at " + hour);
    }

    /** The block of the room's column showing this text. */
    private static View block(ListReservationActivity screen, int room, String text) {
        View found = find(column(screen, room), text);
        assertNotNull(text, found);
        // The text view sits inside the block, so its parent is the block whose top and click are
        // checked.
        return (View) found.getParent();
    }

    /** The room's column: spacers, appointments and filler, top to bottom. */
    private static ViewGroup column(ListReservationActivity screen, int room) {
        // Each room's column is the inner list of the room's row in rvEvent.
        return screen.rvEvent.getChildAt(room).findViewById(R.id.rvtEvent);
    }

    /** The first text view whose text contains this text. */
    private static View find(View view, String text) {
        // Depth-first in child order; the first text view that contains the text wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Today's appointment in the room at hh:mm, its hour given on another day. */
    private static RendezVous appointment(String room, int hh, int mm) {
        RendezVousPk pk = new RendezVousPk();
        // The date is today at midnight, while the hour lies on 2000-01-01 in the same zone, so
        // the layout must use only the hour of day.
        pk.setDateRDV(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        pk.setHeureRDV(LocalDateTime.of(2000, 1, 1, hh, mm).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        RendezVous rdv = new RendezVous();
        rdv.setListRdvAndPK(pk);
        rdv.setCodeSalle(room);
        rdv.setDesignation(room);
        return rdv;
    }

    private static List<Integer> heights(List<RendezVous> column) {
        // Entry heights of one room's column in order, spacers and filler included.
        return column.stream().map(RendezVous::getHeight).collect(java.util.stream.Collectors.toList());
    }

    /** The appointment rows the server holds, narrowed by the query given. */
    private JsonArray storedRows(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url()
                    + "/radiologie/api/listrdvands/findByDateBetweenAndCodeCentreAndCodeSalleAndCodeMedAndMedPres?" + query).openConnection();
            // Sent with the active user's token, as the app's own requests are.
            c.setRequestProperty("x-auth-token", new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getToken());
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            }
        } catch (Exception e) {
            // Any connection or parse failure fails the test.
            throw new AssertionError(e);
        }
    }
}
