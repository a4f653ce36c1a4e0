/*
 * Drives the report list screen against the clinic server of ClinicTestBase. It covers the date,
 * state and centre filters, the drawer's mode items per user role, live search, the details and
 * document screens, and the handling of a list answer that is not a list of reports. A UI action
 * is usually followed by reload, which treats a new adapter object on the RecyclerView as the sign
 * that a new list is shown; patients then reads the names from that adapter. The screen's private
 * fields clinique and result are reached by reflection, to redirect requests and to read the
 * drawer items. The requested list URL is read from the last log line under the tag URLListCompte.
 */
package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsalin.clinisys.comptesrendu.activity.DetailsActivity;
import com.ixsalin.clinisys.comptesrendu.activity.DocumentActivity;
import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.adapter.CompteRenduAdapter;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sun.net.httpserver.HttpServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ReportsTest extends ClinicTestBase {

    /**
     * Today's rows in display order. Amel Trabelsi and Youssef Hamdi each have two reports today.
     */
    private static final List<String> TODAY = Arrays.asList("Amel Trabelsi", "Youssef Hamdi", "Salma Riahi", "Walid Jebali", "Amel Trabelsi", "Youssef Hamdi");

    @Test
    public void listShowsTheReportsBetweenTheDatesInTheStatePickedWithoutStatelessRows() throws Exception {
        ListCompteRenduActivity list = open("admin");
        // Baseline thread count taken after the first load, compared once all the reloads are
        // done.
        long threads = volleyThreads();
        assertEquals(TODAY, patients(list));
        View first = row(list, 0);
        // DateFunction formats today the way the app does, so the expected row text needs no
        // hard-coded date format.
        String today = DateFunction.getDateString(Calendar.getInstance());
        assertEquals("RDV : " + today + " à 08:30", text(first, R.id.txtDate));
        assertEquals("Examen : Radio thorax face", text(first, R.id.txtExamen));
        assertEquals("Med Trt : Dr Leila Mansour", text(first, R.id.txtMedecin));
        // getCreatedFromResId tells which drawable resource the state icon was built from.
        assertEquals(R.drawable.attente, shadowOf(((ImageView) first.findViewById(R.id.iconEtat)).getDrawable()).getCreatedFromResId());
        // INVISIBLE rather than GONE keeps the hidden PDF icon's space in the row.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iconPdf).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iconHist).getVisibility());

        // A tap opens the buttons of a waiting patient: details and dictation only.
        first.performClick();
        assertShown(first, true, "Détails", "Dicter");
        assertShown(first, false, "Écouter", "Document");

        // From three days ago (whose two rows have no state yet) to today.
        Calendar from = Calendar.getInstance();
        // Calendar.add rolls across month starts. For example, on March 2 of a non-leap year the
        // start date becomes February 27.
        from.add(Calendar.DAY_OF_MONTH, -3);
        list.findViewById(R.id.btnDateDu).performClick();
        // The date button shows the picker as a fragment. executePendingTransactions commits it at
        // once, so findFragmentByTag finds it.
        list.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) list.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The picker's listener is called directly with the chosen date instead of tapping its
        // calendar. Calendar.MONTH is passed unchanged, zero-based.
        picker.getOnDateSetListener().onDateSet(picker, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(DateFunction.getDateString(from), ((EditText) list.findViewById(R.id.textdateDu)).getText().toString());
        List<String> all = new ArrayList<>(Arrays.asList("Hedi Sassi", "Salma Riahi"));
        all.addAll(TODAY);
        // The search button reloads with the new start date. The earlier days' rows come ahead of
        // today's.
        assertEquals(all, reload(list, () -> list.findViewById(R.id.btnRecherche).performClick()));

        // Picking a state in the popup reloads at once, and the filter title then shows that
        // state.
        assertEquals(Arrays.asList("Hedi Sassi", "Youssef Hamdi"), reload(list, () -> pickState(list, "Validé")));
        assertEquals("Validé", text(list.getWindow().getDecorView(), R.id.txtTitleFilter));

        Spinner centres = list.findViewById(R.id.spinnerCentre);
        // This confirms that spinner position 2 is Scanner before it is selected.
        assertEquals("Scanner", ((Centre) centres.getItemAtPosition(2)).getDesignCentre());
        // Selecting a centre reloads by itself and keeps the Validé state, leaving a single
        // patient.
        assertEquals(Arrays.asList("Hedi Sassi"), reload(list, () -> centres.setSelection(2)));
        assertEquals("Scanner", text(list.getWindow().getDecorView(), R.id.txtTitleSpinner));
        // Tous lifts the state filter while the Scanner choice stays in force.
        assertEquals(Arrays.asList("Hedi Sassi", "Youssef Hamdi"), reload(list, () -> pickState(list, "Tous")));
        assertEquals(threads, volleyThreads()); // the reloads started no threads of their own
    }

    @Test
    public void drawerSwitchesTheModeAndOpensTheAppointments() throws Exception {
        ListCompteRenduActivity list = open("admin");
        // The admin's drawer holds all five items: the mode items 1, 11 and 111, then 2 for
        // appointments and 3, which signs out in the login test.
        assertEquals(Arrays.asList(1L, 11L, 111L, 2L, 3L), drawerItems(list));

        // A mode item reloads the list and the centre spinner for that mode, here with two
        // centres.
        assertEquals(Arrays.asList("Mounir Khelifi", "Rania Bouzid", "Amel Trabelsi"), reload(list, () -> tapDrawer(list, 11)));
        Spinner centres = list.findViewById(R.id.spinnerCentre);
        assertEquals(2, centres.getCount());
        assertEquals("Explorations fonctionnelles", ((Centre) centres.getItemAtPosition(1)).getDesignCentre());
        assertEquals(Arrays.asList("Taoufik Mejri", "Fethi Amri"), reload(list, () -> tapDrawer(list, 111)));
        // Item 1 brings back today's list of the first mode.
        assertEquals(TODAY, reload(list, () -> tapDrawer(list, 1)));

        tapDrawer(list, 2);
        assertEquals(ListReservationActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Opening the appointments also finishes the list screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchFiltersOnPatientDoctorFileAndExamAndClosingRestores() {
        ListCompteRenduActivity list = open("admin");
        // In SearchBox the field is child 0 and the close button child 1.
        list.findViewById(R.id.action_search).performClick();
        ViewGroup box = list.findViewById(R.id.searchbox);
        EditText field = (EditText) box.getChildAt(0);
        assertEquals(View.VISIBLE, box.getVisibility());

        typeAfresh(field, "Trab");
        // Results are waited for rather than asserted at once, since filtering takes effect only
        // after the edit.
        idleUntil(() -> patients(list).equals(Arrays.asList("Amel Trabelsi", "Amel Trabelsi")));
        // "Trabx" matches nobody.
        field.append("x");
        idleUntil(() -> patients(list).isEmpty());
        // delete(4, 5) removes the fifth character, the x, leaving "Trab" again. The two rows come
        // back, so a shorter term widens the results.
        field.getText().delete(4, 5);
        idleUntil(() -> patients(list).size() == 2);

        // An empty term restores all six of today's rows.
        field.setText("");
        idleUntil(() -> patients(list).equals(TODAY));

        // Lower-case terms match "Mansour" and, further on, "Jebali", so matching ignores case.
        typeAfresh(field, "mans");   // the prescriber, Dr Leila Mansour
        idleUntil(() -> patients(list).equals(Arrays.asList("Amel Trabelsi", "Salma Riahi", "Amel Trabelsi")));
        typeAfresh(field, "D1004");  // the file number
        idleUntil(() -> patients(list).equals(Arrays.asList("Walid Jebali")));
        typeAfresh(field, "lomb");  // the exam
        idleUntil(() -> patients(list).equals(Arrays.asList("Youssef Hamdi")));
        field.setText("jebali");   // replaced at once: the whole list is searched again
        idleUntil(() -> patients(list).equals(Arrays.asList("Walid Jebali")));

        // The close button reloads the full list, hides the box and empties the field.
        assertEquals(TODAY, reload(list, () -> box.getChildAt(1).performClick()));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void detailsShowTheReportAndTheHistoryWhoseDocumentsOpen() {
        ListCompteRenduActivity list = open("admin");
        // Row 4 is Amel Trabelsi's second report of today, the written one, whose PDF icon shows.
        View written = row(list, 4);
        assertEquals(View.VISIBLE, written.findViewById(R.id.iconPdf).getVisibility());
        written.performClick();
        assertShown(written, true, "Détails", "Dicter", "Document", "Écouter");
        button(written, "Détails").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The details intent carries the row's report as the serializable extra named CompteRendu.
        assertEquals("CR100105", report(intent, DetailsActivity.class).getObserv());
        DetailsActivity details = launch(DetailsActivity.class, intent);
        View screen = details.getWindow().getDecorView();
        // (?s) lets the dot match line breaks, so the description may span lines as long as the
        // name comes before D1001.
        assertTrue(text(screen, R.id.txtDesc).matches("(?s)Amel Trabelsi.*D1001.*"));
        assertEquals("Radiologie conventionnelle", text(screen, R.id.edtCentre));
        assertEquals("Salle Radio 2", text(screen, R.id.edtSalle));
        assertEquals("Radio bassin", text(screen, R.id.edtExamen));
        assertEquals("Ecrit", text(screen, R.id.edtEtat));
        assertEquals("Dr Karim Ben Ali", text(screen, R.id.edtEcritPar));

        // The patient's other exams, newest first; only those with a document open it.
        RecyclerView history = details.findViewById(R.id.rvCompteRendu);
        // The history loads after the screen opens, so the test waits for both the adapter and its
        // two laid-out rows.
        idleUntil(() -> history.getAdapter() != null && history.getChildCount() == 2);
        assertEquals("Examen : Radio thorax face", text(history.getChildAt(0), R.id.txtExamen));
        assertEquals("Examen : Echographie abdominale", text(history.getChildAt(1), R.id.txtExamen));
        assertEquals(View.INVISIBLE, history.getChildAt(1).findViewById(R.id.iconPdf).getVisibility());
        // The second history row has no document icon, and tapping it starts nothing.
        history.getChildAt(1).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        history.getChildAt(0).performClick();
        CompteRendu old = report(shadowOf(details).getNextStartedActivity(), DocumentActivity.class);
        assertEquals("CR090011", old.getObserv());
        assertEquals("Amel Trabelsi", old.getPatient());
        assertEquals("Radio thorax face", old.getCentre());

        // btnPdf opens the document of the report being shown, not one from the history.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnPdf).getVisibility());
        details.findViewById(R.id.btnPdf).performClick();
        assertEquals("CR100105", report(shadowOf(details).getNextStartedActivity(), DocumentActivity.class).getObserv());
    }

    @Test
    public void documentShowsTheReportOrTheErrorPage() throws Exception {
        ListCompteRenduActivity list = open("admin");
        View waiting = row(list, 0);
        waiting.performClick();
        button(waiting, "Document").performClick();
        // Document on a waiting row starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
        View written = row(list, 4);
        written.performClick();
        button(written, "Document").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("CR100105", report(intent, DocumentActivity.class).getObserv());

        // Each launch gets its own copy of the intent. page waits for the HTML the WebView is
        // given.
        assertTrue(page(launch(DocumentActivity.class, new Intent(intent))).contains("Radio du bassin"));

        // With the server stopped, loading the document fails and the screen shows its error page
        // instead.
        server.stop();
        String error = page(launch(DocumentActivity.class, new Intent(intent)));
        assertTrue(error.contains("Une erreur est survenue"));
        assertTrue(error.contains("file:///android_asset/pdfoff.png"));
        // AssetManager.open throws if the asset is absent, so this proves the error page's image
        // ships with the app.
        list.getAssets().open("pdfoff.png").close();
    }

    @Test
    public void prescriberSeesOnlyTheirReportsInEveryModeAndNoModeItems() throws Exception {
        ListCompteRenduActivity list = open("medecin");
        // The prescriber sees three of today's six rows.
        assertEquals(Arrays.asList("Amel Trabelsi", "Salma Riahi", "Amel Trabelsi"), patients(list));
        String asked = lastListUrl();
        assertTrue(asked, asked.contains(REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT_AND_CODMED));
        // The prescriber's list request uses the URL with the prescriber filter and passes their
        // code P01.
        assertTrue(asked, asked.contains("&cdeMedPres=P01"));
        // A prescriber's drawer has no mode items.
        assertEquals(Arrays.asList(2L, 3L), drawerItems(list));

        // mode is a static field of the screen, so setting it before opening picks the mode
        // without the drawer. open(null) launches with an empty intent and relies on the user
        // stored by the sign-in above.
        ListCompteRenduActivity.mode = "exploration";
        assertEquals(Arrays.asList("Mounir Khelifi", "Amel Trabelsi"), patients(open(null)));
        ListCompteRenduActivity.mode = "bloc";
        assertEquals(Arrays.asList("Fethi Amri"), patients(open(null)));
    }

    @Test
    public void radiologistSeesEveryRadioReportAndOnlyTheRadioItem() throws Exception {
        ListCompteRenduActivity list = open("radio");
        assertEquals(TODAY, patients(list));
        String asked = lastListUrl();
        assertTrue(asked, asked.contains(REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT));
        assertFalse(asked, asked.contains("cdeMedPres"));
        // A radiologist keeps only mode item 1 besides items 2 and 3.
        assertEquals(Arrays.asList(1L, 2L, 3L), drawerItems(list));
    }

    @Test
    public void blocUserSeesEveryBlocReportAndOnlyTheBlocItem() throws Exception {
        ListCompteRenduActivity list = open("bloc");
        // A bloc user keeps only mode item 111 besides items 2 and 3.
        assertEquals(Arrays.asList(111L, 2L, 3L), drawerItems(list));
        assertEquals(Arrays.asList("Taoufik Mejri", "Fethi Amri"), reload(list, () -> tapDrawer(list, 111)));
        assertFalse(lastListUrl(), lastListUrl().contains("cdeMedPres"));
    }

    @Test
    public void listAnswerThatIsNoListOfReportsShowsAnErrorAndKeepsTheList() throws Exception {
        ListCompteRenduActivity list = open("admin");
        // A one-element array lets the loop change the body that the handler lambda reads, which a
        // captured local could not allow.
        String[] body = {""};
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // The exact byte length is declared before the body is written.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        broken.start();
        Field clinique = ListCompteRenduActivity.class.getDeclaredField("clinique");
        clinique.setAccessible(true);
        ((Clinique) clinique.get(list)).setUrlCli("http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            // JSON null and an object holding a message: neither is a list of reports.
            for (String answer : Arrays.asList("null", "{\"message\":\"indisponible\"}")) {
                body[0] = answer;
                ShadowToast.reset();
                list.findViewById(R.id.btnRecherche).performClick();
                idleUntil(() -> "✖ Une erreur est survenue !".equals(ShadowToast.getTextOfLatestToast()));
                // The previous list stays on screen and the refresh indicator is stopped.
                assertEquals(TODAY, patients(list));
                assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
            }
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            broken.stop(0);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the list (signing in as user, who is also the password, when one is given) once loaded. */
    private ListCompteRenduActivity open(String user) {
        // The user name doubles as the password.
        ListCompteRenduActivity list = launch(ListCompteRenduActivity.class, user == null ? new Intent() : signIn(user, user));
        RecyclerView rv = list.findViewById(R.id.rvCompteRendu);
        // An adapter appears only once the first list has loaded.
        idleUntil(() -> rv.getAdapter() != null);
        settle();
        return list;
    }

    /** Does what reloads the list and returns its patients once the new list is shown. */
    private List<String> reload(ListCompteRenduActivity list, ThrowingRunnable action) {
        RecyclerView rv = list.findViewById(R.id.rvCompteRendu);
        // reload relies on the screen setting a new adapter object for each list it shows.
        Object before = rv.getAdapter();
        // Checked exceptions from the action become AssertionError so the test fails with them.
        try { action.run(); } catch (Exception e) { throw new AssertionError(e); }
        idleUntil(() -> rv.getAdapter() != before);
        settle();
        return patients(list);
    }

    /**
     * A Runnable whose body may throw checked exceptions, for reload.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static List<String> patients(ListCompteRenduActivity list) {
        List<String> names = new ArrayList<>();
        CompteRenduAdapter adapter = (CompteRenduAdapter) ((RecyclerView) list.findViewById(R.id.rvCompteRendu)).getAdapter();
        // The adapter's items are read rather than the views, so rows scrolled off screen still
        // count.
        for (CompteRendu cr : adapter.getItems()) names.add(cr.getPatient());
        return names;
    }

    private static View row(ListCompteRenduActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rvCompteRendu);
        // findViewHolderForAdapterPosition gives null for positions not laid out, so the row is
        // scrolled into view and then waited for.
        rv.scrollToPosition(position);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Empties the field, then types the text a key at a time. */
    private static void typeAfresh(EditText field, String text) {
        field.setText("");
        settle();
        // Appending one character at a time fires a text change per key, as typing does.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A row's button, by its label (the adapter gives the buttons the row's position as id). */
    private static View button(View row, String label) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the label, and the label serves as the failure message.
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    /** The row's buttons are shown or collapsed to 0 x 0, in the bar that opens on a tap. */
    private static void assertShown(View row, boolean shown, String... labels) {
        // The button bar itself must be open, whether the listed buttons are expected shown or
        // hidden.
        assertEquals(true, row.findViewById(R.id.lineButton).getLayoutParams().height != 0);
        for (String label : labels) {
            ViewGroup.LayoutParams p = button(row, label).getLayoutParams();
            // A button counts as shown only when its width and height are both non-zero.
            assertEquals(label, shown, p.width != 0 && p.height != 0);
        }
    }

    /** The identifiers of the drawer's items (the screen keeps its drawer in "result"). */
    private static List<Long> drawerItems(ListCompteRenduActivity list) throws Exception {
        Field field = ListCompteRenduActivity.class.getDeclaredField("result");
        field.setAccessible(true);
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem<?, ?> item : ((Drawer) field.get(list)).getDrawerItems()) ids.add(item.getIdentifier());
        return ids;
    }

    /** Opens the state menu and taps the item with this title in the popup it shows. */
    private static void pickState(ListCompteRenduActivity list, String title) {
        list.findViewById(R.id.linFilter).performClick();
        // Idling the main looper lets the popup attach its window.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup is the newest window, so the last root view is searched for its list.
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle()).equals(title)) {
                // performItemClick with a null view still reaches the menu's item listener.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // Searches depth-first, in child order, for the first ListView, stopping at one without
        // looking inside it. For example, a root holding a layout holding the list returns that
        // list from two levels down.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static CompteRendu report(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (CompteRendu) intent.getSerializableExtra("CompteRendu");
    }

    private static String page(DocumentActivity document) {
        WebView web = document.findViewById(R.id.wvDocument);
        // The page is ready once loadDataWithBaseURL has been called on the WebView.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String lastListUrl() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("URLListCompte");
        // The last entry is the most recent list request. This throws if no list URL was logged.
        return logs.get(logs.size() - 1).msg;
    }
}
