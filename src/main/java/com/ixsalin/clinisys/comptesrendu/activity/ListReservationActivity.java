/*
 * Shows one day's reservations as a timetable with one column per room of the selected centre, an
 * hour column on the left and a blank background grid, all three lists scrolling together. Startup
 * reads the active user and clinic from local DAOs, builds the navigation drawer, then asks the
 * server for its date; that response fills the date field and the current hour and chains to the
 * centre list, whose spinner selection loads the rooms, which in turn load the appointments.
 * Appointments are merged by number, sorted by time, shared out to rooms and turned into stacked
 * spacer and event items whose heights are minutes. The static lists and the initialDate cursor
 * are shared by these steps, so rooms must be loaded before appointments are laid out. Changing
 * the date or the doctor filter, pulling to refresh, or returning from a successful booking reruns
 * the hour, grid and appointment steps.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.adapter.CentreAdapter;
import com.ixsalin.clinisys.comptesrendu.adapter.EventBlankAdapter;
import com.ixsalin.clinisys.comptesrendu.adapter.HeureAdapter;
import com.ixsalin.clinisys.comptesrendu.adapter.SalleAdapter;
import com.ixsalin.clinisys.comptesrendu.adapter.SalleReservationAdapter;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.CompteRenduFunction;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.SearchableSpinner;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.Medecin;
import com.ixsalin.clinisys.comptesrendu.model.RendezVous;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.param.Config;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListReservationActivity extends AppCompatActivity {
    String TAG = "ListReservationActivityTG";
    Toolbar toolbar;

    CliniqueDAO cliniqueDAO;
    Clinique clinique = new Clinique();
    UserDAO userDAO;
    /**
     * Replaced in onCreate by the DAO's active user, whose token goes into every request header
     * and whose description decides the drawer items and the prescriber filter.
     */
    public User user = new User();
    FloatingActionMenu floatingActionMenu;
    Drawer result;
    View btnMenu;
    Spinner spinnerCentre;
    SearchableSpinner spinnerMedRadio;
    CentreAdapter centreAdapter;
    TextView txtTitleSpinner;
    TextView txtTitleFilter;
    EditText textdateDu;

    public RecyclerView rvEvent;
    public RecyclerView rvHeure;
    public RecyclerView rvEventGrid;
    public RecyclerView rvSalle;
    SalleAdapter salleAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    SalleReservationAdapter salleReservationAdapter;
    EventBlankAdapter eventAdapterGrid;
    GridLayoutManager gridLayoutManagerEvent;
    /**
     * Empty until a centre is picked; getListRendezVous adds the codeCentre parameter only when
     * this centre's code is non-empty.
     */
    public Centre centreSelected = new Centre();
    /**
     * Empty until a doctor is picked in spinnerMedRadio; its code is passed as the codeMed filter,
     * which is added to the URL only when non-empty.
     */
    Medecin medRadSelected = new Medecin();

    /**
     * Shared by getListRendezVous and getListMedecinRadio, each of which overwrites it with its
     * newest request.
     */
    StringRequest strReq;

    final Gson gson = new Gson();

    /**
     * Static, so these lists are shared by every instance of this activity; each successful
     * response replaces the whole list rather than merging into it.
     */
    public static ArrayList<Centre> centres = new ArrayList<>();
    /**
     * Each Salle also carries its laid-out reservations, rebuilt in addRDV on every appointment
     * load.
     */
    public static ArrayList<Salle> salles = new ArrayList<>();
    /**
     * After a successful load, index 0 holds an empty Medecin inserted ahead of the server's
     * doctors.
     */
    public static ArrayList<Medecin> medecinRadios = new ArrayList<>();

    /**
     * Number of rooms in the selected centre, set from the room list response; it stays 0 before
     * that, and setupGrid and addRDV use it as the grid span count.
     */
    int numberOfColumns = 0;
    /**
     * Which list the user is dragging: 1 the hour column, 2 the appointments, 3 the background
     * grid, 0 before any drag; only that list's scrolls are copied to the others.
     */
    int draggingView = 0;

    /**
     * Start of the displayed day; addActeBySalleAndHeure also moves it forward as a cursor to the
     * end of each laid-out appointment, and addRDV resets it to midnight for each room.
     */
    Calendar initialDate = new GregorianCalendar();
    /**
     * End of the displayed day, used to cut the height of an appointment that runs past midnight.
     */
    Calendar lastDate = Calendar.getInstance();
    /**
     * The date shown in textdateDu; the date picker opens on it and both booking checks compare
     * against it.
     */
    public Calendar calendar;
    DatePickerDialog datePickerDialog;
    /**
     * Raw date text from the server, empty until getDateServer succeeds; both booking methods
     * parse it to get the current day.
     */
    String dateServer = "";
    /**
     * Server date parsed in getDateServer, kept static alongside the lists.
     */
    public static Calendar currentDate;
    /**
     * True until the doctor spinner reports its first selection, which it does once its adapter is
     * set; that first report must not trigger a reload.
     */
    Boolean isFirst = true;
    Medecin medecin=new Medecin();

    /**
     * Binds views, loads the stored user and clinic, sets the day bounds from the date field,
     * builds the drawer and starts the server-date and doctor requests, then wires the spinner,
     * refresh and scroll listeners. Views must be bound before anything else, and the user and
     * clinic must be loaded before the drawer and any URL is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_reservation);

        setupViewId();

        isFirst = true;

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        this.user = this.userDAO.getUserActive();
        this.clinique = this.cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        this.calendar = Calendar.getInstance();
        // Parsed from whatever the date field holds at start; getDateServer later replaces it with
        // the server's date.
        calendar = DateFunction.getDateCalendar(textdateDu.getText().toString());

        // Midnight of the date in the field, the first reference point for laying out
        // appointments.
        initialDate = DateFunction.getDateCalendar(textdateDu.getText().toString());//debut de journée
        initialDate.set(Calendar.HOUR_OF_DAY, 0);
        initialDate.set(Calendar.MINUTE, 00);
        initialDate.set(Calendar.MILLISECOND, 0);

        // 23:59 of the same day, the upper bound used for appointments crossing midnight.
        lastDate = DateFunction.getDateCalendar(textdateDu.getText().toString());//fin de journée
        lastDate.set(Calendar.HOUR_OF_DAY, 23);
        lastDate.set(Calendar.MINUTE, 59);
        lastDate.set(Calendar.MILLISECOND, 59);
        Log.e("initialDate OnCreate", DateFunction.getDateHeure(initialDate.getTimeInMillis()));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Needs user and clinique already loaded, since the header shows their names and item
        // visibility depends on the clinic code and the user description.
        getMenuDrawer(savedInstanceState);

        // Runs asynchronously; its response chains to the centre and hour lists, so nothing shown
        // depends on the server date until it arrives.
        getDateServer();
        getListMedecinRadio();
        // Marks the Rendez vous item, identifier 2, which is this screen and has no action in the
        // click handler.
        result.setSelection(2L);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.openDrawer();
            }
        });
        // One listener is shared by the three lists so a drag on any one of them is copied to the
        // others.
        rvHeure.addOnScrollListener(scrollListener);
        rvEvent.addOnScrollListener(scrollListener);
        rvEventGrid.addOnScrollListener(scrollListener);

        // rvEvent lets touches through to normal scrolling, while rvHeure consumes them, so the
        // hour column moves only when mirrored from another list.
        rvEvent.setOnTouchListener((v, event) -> false);
        rvHeure.setOnTouchListener((v, event) -> true);
        // Requires a 250-pixel pull before a refresh starts.
        swipeRefreshLayout.setDistanceToTriggerSync(250);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rebuilds the hour column and blank grid, then reloads the appointments for the
                // shown date, with that date as both bounds, no room code and the chosen doctor.
                getListHeure();
                setupGrid();
                getListRendezVous(centreSelected, textdateDu.getText().toString(), textdateDu.getText().toString(), "", medRadSelected.getCodMed());
            }
        });

        spinnerCentre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no centre the selection loads nothing and only stops the refresh indicator;
                // otherwise the picked centre drives the title, the room list and a fresh hour
                // column.
                if (centres.size() > 0) {
                    centreSelected = centreAdapter.getItem(position);
                    txtTitleSpinner.setText(OtherFunction.fromHtml("<small>" + centreSelected.getDesignCentre() + "</small>"));
                    // Loads the rooms; its response goes on to request the appointments.
                    getListSalles(centreSelected.getCodeCentre());
                    getListHeure();
                } else
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The title text stands in for the spinner, so a tap opens the spinner's dropdown.
        txtTitleSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCentre.performClick();
            }
        });
        spinnerMedRadio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Log.e(TAG, "spinnerCentre setOnItemSelectedListener");
                    // The position is used directly as an index into medecinRadios, so it lines up
                    // only while every entry there added a name to the adapter list.
                    medRadSelected = medecinRadios.get(i);
                    // An empty name shows "Tous" in the filter title.
                    if (medRadSelected.getNomMed().length() > 0)
                        txtTitleFilter.setText(medRadSelected.getNomMed());
                    else
                        txtTitleFilter.setText("Tous");
                    // The first callback comes from setting the adapter and only clears isFirst;
                    // later picks rebuild the hours and grid and reload appointments for the
                    // chosen doctor.
                    if (!isFirst) {
                        getListHeure();
                        setupGrid();
                        getListRendezVous(centreSelected, textdateDu.getText().toString(), textdateDu.getText().toString(), "", medRadSelected.getCodMed());
                    }
                    isFirst = false;
                } catch (Exception ex) {
                    // Exceptions are printed and ignored, leaving medRadSelected as already set.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Click handler taking a View so it can be bound from the layout; opens the date picker on the
     * current calendar date.
     */
    public void setupDate(View view) {
        datePickerDialog = DatePickerDialog.newInstance(
                (dialog, year, monthOfYear, dayOfMonth) -> {
                    // Only year, month and day change; the time of day held in calendar is kept.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    textdateDu.setText(DateFunction.getDateString(calendar));

                    // Day bounds are recomputed from the new text so the appointment layout starts
                    // at the new midnight.
                    initialDate = DateFunction.getDateCalendar(textdateDu.getText().toString());//debut de journée
                    initialDate.set(Calendar.HOUR_OF_DAY, 0);
                    initialDate.set(Calendar.MINUTE, 00);
                    initialDate.set(Calendar.MILLISECOND, 0);

                    lastDate = DateFunction.getDateCalendar(textdateDu.getText().toString());//fin de journée
                    lastDate.set(Calendar.HOUR_OF_DAY, 23);
                    lastDate.set(Calendar.MINUTE, 59);
                    lastDate.set(Calendar.MILLISECOND, 59);

                    // Same reload sequence as pull-to-refresh, for the new date.
                    getListHeure();
                    setupGrid();
                    getListRendezVous(centreSelected, textdateDu.getText().toString(), textdateDu.getText().toString(), "", medRadSelected.getCodMed());
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Layout click handler for the add button: opens a booking for the whole day with an empty
     * room and hour "0", but only when the selected date is not before the server's date. Both
     * dates are cut to midnight, so any time on the same day counts as equal and is allowed.
     */
    public void startRendezVousActivity(View view) {
        // Cloned so the time fields can be zeroed on a separate calendar from the one returned by
        // the parse.
        Calendar currentDate = (Calendar) DateFunction.getFullDateCalendar(dateServer).clone();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        Calendar selectedDate = (Calendar) calendar.clone();
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        Log.e("currentDate", currentDate.getTimeInMillis() + "");
        Log.e("selectedDate", selectedDate.getTimeInMillis() + "");

        // Equal midnights allow the current day; a selected day earlier than the server's day gets
        // the alert instead.
        if (currentDate.getTimeInMillis() <= selectedDate.getTimeInMillis()) {
            Intent i = new Intent(this, RendezVousActivity.class);
            i.putExtra("Centre", centreSelected);
            i.putExtra("date", textdateDu.getText().toString());
            i.putExtra("Salle", new Salle());
            i.putExtra("heure", "0");
            // Request code 1 is what onActivityResult checks before reloading.
            startActivityForResult(i, 1);
            // Closes the menu without animation when leaving the screen, and with animation when
            // staying on the alert.
            floatingActionMenu.close(false);
        } else {
            Alerte.getAlerte(this, false, "Impossible de réserver à une date antérieure !");
            floatingActionMenu.close(true);
        }
    }

    /**
     * Opens a booking for a given room and hour, comparing at hour precision. The server time
     * keeps its hour and loses its minutes, while the selected date takes the given hour, so with
     * a server time of 14:37 on the same day hour 14 is allowed (both 14:00) and hour 13 is
     * refused.
     */
    public void startRendezVousActivity(Centre centre, Salle salle, int heure) {

        Calendar currentDate = (Calendar) DateFunction.getFullDateCalendar(dateServer).clone();
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        Calendar selectedDate = (Calendar) calendar.clone();
        selectedDate.set(Calendar.HOUR_OF_DAY, heure);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        Log.e("currentDate", currentDate.getTimeInMillis() + "");
        Log.e("selectedDate", selectedDate.getTimeInMillis() + "");

        if (currentDate.getTimeInMillis() <= selectedDate.getTimeInMillis()) {
            Intent i = new Intent(this, RendezVousActivity.class);
            i.putExtra("Centre", centre);
            i.putExtra("Salle", salle);
            i.putExtra("date", textdateDu.getText().toString());
            // Passed as an int here, where the button version passes the string "0".
            i.putExtra("heure", heure);
            startActivityForResult(i, 1);
            floatingActionMenu.close(false);
        } else {
            Alerte.getAlerte(this, false, "Impossible de réserver à une date antérieure !");
            floatingActionMenu.close(true);
        }
    }

    /**
     * Builds the side drawer with a profile header showing the user name and the clinic name, five
     * items keyed by identifier, and a click handler that switches screens or logs out. Items are
     * then removed according to the clinic code and the user's description.
     */
    public void getMenuDrawer(Bundle savedInstanceState) {
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withTextColor(Color.parseColor("#FFFFFF"))
                .addProfiles(
                        new ProfileDrawerItem().withName(this.user.getUserName()).withIcon(getResources().getDrawable(R.drawable.circled_user_100_white)).withEmail(this.clinique.getNomCli())
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .build();

        PrimaryDrawerItem itemMdr = new PrimaryDrawerItem().withName("Radio").withIcon(FontAwesome.Icon.faw_list).withIdentifier(1);
        PrimaryDrawerItem itemExp = new PrimaryDrawerItem().withName("Exploration").withIcon(FontAwesome.Icon.faw_list).withIdentifier(11);
        PrimaryDrawerItem itemBloc = new PrimaryDrawerItem().withName("Bloc Cathé").withIcon(FontAwesome.Icon.faw_list).withIdentifier(111);
        PrimaryDrawerItem itemRDV = new PrimaryDrawerItem().withName("Rendez vous").withIcon(FontAwesome.Icon.faw_calendar).withIdentifier(2);
        PrimaryDrawerItem itemDeconnexion = new PrimaryDrawerItem().withName("Déconnexion").withIcon(FontAwesome.Icon.faw_sign_out).withIdentifier(3);

        //create the drawer and remember the `Drawer` result object
        result = new DrawerBuilder()
                .withActivity(ListReservationActivity.this)
                .withAccountHeader(headerResult)
                .withFullscreen(true)
                .addDrawerItems(itemMdr, itemExp, itemBloc, itemRDV, itemDeconnexion)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // The identifiers set on the items above select the branch; the long is
                        // narrowed to int, which holds all of them.
                        int id = (int) drawerItem.getIdentifier();
                        switch (id) {
                            case 1:
                                // The static mode on ListCompteRenduActivity is set before that
                                // screen starts, and finish() removes this screen from the back
                                // stack; the exploration and bloc branches follow the same
                                // pattern.
                                ListCompteRenduActivity.mode = "radio";
                                Intent i = new Intent(ListReservationActivity.this, ListCompteRenduActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(i);
                                finish();
                                break;
                            case 11:
                                ListCompteRenduActivity.mode = "exploration";
                                Intent iExp = new Intent(ListReservationActivity.this, ListCompteRenduActivity.class);
                                iExp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(iExp);
                                finish();
                                break;
                            case 111:
                                ListCompteRenduActivity.mode = "bloc";
                                Intent iBloc = new Intent(ListReservationActivity.this, ListCompteRenduActivity.class);
                                iBloc.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(iBloc);
                                finish();
                                break;
                            // This screen itself, so nothing happens.
                            case 2:
                                break;
                            case 3:
                                // Logout deletes the stored user for this clinic code before the
                                // login screen opens with the clinic passed along.
                                userDAO.deleteUserByCodeCli(clinique.getCodCli());
                                Intent iLogin = new Intent(ListReservationActivity.this, LoginActivity.class);
                                iLogin.putExtra("Clinique", clinique);
                                startActivity(iLogin);
                                finish();
                                break;
                        }

                        // Returning false tells the drawer the click was not consumed.
                        return false;
                    }
                }).withSavedInstance(savedInstanceState)
                .build();

        // For the three listed clinic codes, users whose description contains "admin" or "surv"
        // keep every item; others lose Radio unless it contains "radio", Exploration unless it
        // contains "exploration", and Bloc Cathé unless it contains "bloc" or "cathe". For example
        // "Radio Exploration" lowercases to match radio and exploration, so only Bloc Cathé is
        // removed. Other clinics always lose Exploration and Bloc Cathé and keep Radio.
        if (clinique.getCodCli().equalsIgnoreCase("PAS01") || clinique.getCodCli().equalsIgnoreCase("MV01") || clinique.getCodCli().equalsIgnoreCase("VR01")) {
            if (!(user.getDescription().toLowerCase().contains("admin") || user.getDescription().toLowerCase().contains("surv"))) {
                if (!(user.getDescription().toLowerCase().contains("radio") || user.getDescription().toLowerCase().contains("radio"))) {
                    result.removeItem(1L);
                }
                if (!user.getDescription().toLowerCase().contains("exploration")) {
                    result.removeItem(11L);
                }
                if (!(user.getDescription().toLowerCase().contains("bloc") || user.getDescription().toLowerCase().contains("cathe"))) {
                    result.removeItem(111L);
                }
            }
        } else {
            result.removeItem(11L);
            result.removeItem(111L);
        }

    }

    /**
     * Fetches the server's date and time and makes it the displayed date, so the schedule follows
     * the server clock rather than the device. Centres are requested only after this succeeds, so
     * the first appointment load uses the server date.
     */
    public void getDateServer() {
        String url = this.clinique.getUrlCli(this.user) + REST.GET_DATE;
        Log.d(TAG, url.toString());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                dateServer = response;
                calendar = DateFunction.getFullDateCalendar(dateServer);
                currentDate = DateFunction.getFullDateCalendar(dateServer);
                textdateDu.setText(DateFunction.getDateString(calendar));
                // The hour is kept in Config and later used by scrollToCurrentHour to bring that
                // hour into view.
                Config.CURRENT_HOUR = calendar.get(Calendar.HOUR_OF_DAY);
                // Centres come after the date text is set, because the chain from centre selection
                // reads textdateDu for its appointment request.
                getListCentres();
                getListHeure();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // onErrorMessage returns true when it has handled the error itself; otherwise a
                // generic alert is shown.
                if (!VolleyFunction.onErrorMessage(ListReservationActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListReservationActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request sends the user's token in the x-auth-token header.
                params.put("x-auth-token", user.getToken());
                return params;
            }

        };

        // No retry policy is set here, so Volley's default timeout and retries apply.
        VolleyFunction.getRequestQueue(this).add(strReq);
    }

    /*
   ----------------------------------------------------------------------------------------
    2:recuperer la liste des centres servi par l'user
   ----------------------------------------------------------------------------------------
   */
    public void getListCentres() {
        // Clears the static list at once, so it stays empty until the response arrives; the
        // endpoint depends on the clinic code.
        centres.clear();
        String url;
        if (clinique.getCodCli().equalsIgnoreCase("CEJ05") || clinique.getCodCli().equalsIgnoreCase("CER05")) {
            url = clinique.getUrlCli(user) + REST.CENTRES_RDV_type_centre;
        } else {
            url = clinique.getUrlCli(user) + REST.CENTRES_RDV;
        }
        Log.d(TAG, url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);


                // Replaces the list with the parsed response; setting the new adapter makes the
                // spinner report a selection, which loads that centre's rooms.
                centres = gson.fromJson(response, new TypeToken<List<Centre>>() {
                }.getType());
                centreAdapter = new CentreAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, centres);
                centreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCentre.setAdapter(centreAdapter);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(ListReservationActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListReservationActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }

        };

        // 30-second timeout, one retry and a backoff multiplier of 1.0, so Volley grows the
        // timeout by 30 × 1.0 and the retry gets 60 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyFunction.getRequestQueue(this).add(strReq);
    }

    /**
     * Builds the blank background grid with one span per room. GridLayoutManager rejects a span
     * count below 1, so before rooms load numberOfColumns is 0, the exception is caught and
     * printed, and the refresh stop is skipped.
     */
    public void setupGrid() {
        try {
            eventAdapterGrid = new EventBlankAdapter(this, CompteRenduFunction.getListeEvent("", numberOfColumns), this);
            rvEventGrid.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
            rvEventGrid.setAdapter(eventAdapterGrid);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh layout manager and adapter put the hour column back at its top; scrollToCurrentHour,
     * run after appointments are laid out, moves it down again.
     */
    public void getListHeure() {
        rvHeure.invalidate();
        rvHeure.setLayoutManager(new LinearLayoutManager(this));
        rvHeure.setAdapter(new HeureAdapter(this, this));

    }

    /*
  ----------------------------------------------------------------------------------------
   2:recuperer la liste des Salles d'un centre servi par l'user
  ----------------------------------------------------------------------------------------
  */
    public void getListSalles(String codeCentre) {
        // The centre code is appended to the endpoint as a codeCentre value.
        String url = clinique.getUrlCli(user) + REST.FIND_SALLE_BY_CODECENTRE + "codeCentre=" + codeCentre;
        Log.d(TAG, url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                salles = gson.fromJson(response, new TypeToken<List<Salle>>() {
                }.getType());
                // One column per room; it must be set before setupGrid and addRDV, which both use
                // it as the span count. An empty room list leaves it at 0.
                numberOfColumns = salles.size();

                salleAdapter = new SalleAdapter(ListReservationActivity.this, salles);
                rvSalle.setLayoutManager(new GridLayoutManager(ListReservationActivity.this, numberOfColumns));
                rvSalle.setAdapter(salleAdapter);

                // Appointments are requested only after rooms are known, because addRDV shares
                // them out by room code.
                getListRendezVous(centreSelected, textdateDu.getText().toString(), textdateDu.getText().toString(), "", medRadSelected.getCodMed());
                setupGrid();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(ListReservationActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListReservationActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyFunction.getRequestQueue(this).add(strReq);

    }

    /*
  ----------------------------------------------------------------------------------------
   3:recuperer la liste des rendez vous d'un centre ou toute la clinique selon le filtre
  ----------------------------------------------------------------------------------------
  */
    public void getListRendezVous(Centre centre, String dateFrom, String dateTo, String codeSalle, String codeMed) {
        // Builds the filter query, picks the endpoint by clinic code and user, then fetches,
        // merges, sorts and lays out the appointments. The refresh indicator is started here and
        // stopped by addRDV or the error handler.
        swipeRefreshLayout.setRefreshing(true);
        String addParam = "";
        // Each bound becomes a timestamp covering the whole day, dateFrom at 00:00 and dateTo at
        // 23:59; an empty string leaves that bound out.
        if (dateFrom.length() > 0)
            addParam += "&dateDebut=" + DateFunction.convertStringToTimestamp(dateFrom + " " + "00:00");

        if (dateTo.length() > 0)
            addParam += "&dateFin=" + DateFunction.convertStringToTimestamp(dateTo + " " + "23:59");

        // An empty centre code leaves the centre filter out of the query.
        if (centre.getCodeCentre().length() > 0)
            addParam += "&codeCentre=" + centre.getCodeCentre();

        String url;
        try {
            // For the three listed clinic codes a codeMedPres filter is added for users whose
            // description is non-empty and names neither admin nor radio and who have a doctor
            // code, and the doctor chosen in spinnerMedRadio is added as codeMed when its code is
            // non-empty. Other clinics use the endpoint without doctor parameters.
            if (clinique.getCodCli().equalsIgnoreCase("PAS01") || clinique.getCodCli().equalsIgnoreCase("Ha001") || clinique.getCodCli().equalsIgnoreCase("ATL06")) {

                if (!user.getDescription().toLowerCase().contains("admin") && !user.getDescription().toLowerCase().contains("radio") && user.getDescription().length() > 0 && user.getCodeMed().length() > 0&&user.getCodeMed().length() > 0) {
                    addParam += "&codeMedPres=" + user.getCodeMed();
                }
                if (codeMed.length() > 0)
                    addParam += "&codeMed=" + codeMed;
                url = clinique.getUrlCli(user) + REST.FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_CODEMED + addParam;
            } else {
                url = clinique.getUrlCli(user) + REST.FILTER_BY_DATE_AND_CENTRE_AND_SALLE + addParam;
            }
        } catch (Exception e) {
            // Any exception while reading these fields falls back to the endpoint without doctor
            // parameters.
            url = clinique.getUrlCli(user) + REST.FILTER_BY_DATE_AND_CENTRE_AND_SALLE + addParam;
        }

        Log.d(TAG, url);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);

                ArrayList<RendezVous> listeOfRendezVous = gson.fromJson(response, new TypeToken<List<RendezVous>>() {
                }.getType());

                // Rows that share an appointment number become one item before sorting.
                listeOfRendezVous = distinctRendezVous(listeOfRendezVous);

                try {
                    if (listeOfRendezVous.size() > 0) {
                        // Sorted by heureRDV ascending, which the per-room layout needs because it
                        // moves a cursor forward through the day; if sorting throws, the list is
                        // laid out in server order.
                        Collections.sort(listeOfRendezVous, new Comparator<RendezVous>() {
                            @Override
                            public int compare(final RendezVous object1, final RendezVous object2) {
                                return object1.getListRdvAndPK().getHeureRDV().compareTo(object2.getListRdvAndPK().getHeureRDV());
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                addRDV(listeOfRendezVous);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the refresh indicator that this method started.
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListReservationActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListReservationActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }

        };

        Log.d("strReqLog", strReq.toString());

        strReq.setTag("listRdv");
        VolleyFunction.getRequestQueue(this).cancelAll("listRdv");

        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyFunction.getRequestQueue(this).add(strReq);
    }
    /**
     * Sets up the searchable doctor spinner, clears the static doctor list and loads doctors from
     * the endpoint chosen by clinic code. The response inserts an empty Medecin at index 0 and
     * fills the spinner with the non-null names.
     */
    public void getListMedecinRadio() {
        spinnerMedRadio.setTitle("Choisir Médecin Radio: ");
        spinnerMedRadio.setPositiveButton("Fermer");
        spinnerMedRadio.setBackgroundColor(Color.parseColor("#FFFFFF"));
        List<String> listMedecin = new ArrayList<>();
        medecinRadios.clear();
        String url;
        if (clinique.getCodCli().equalsIgnoreCase("CEJ05") || clinique.getCodCli().equalsIgnoreCase("CER05")) {
            url = clinique.getUrlCli(user) + REST.MEDECINS_RADDIO_type_centre;
        } else {
            url = clinique.getUrlCli(user) + REST.MEDECINS_RADDIO;
        }

        Log.d(TAG, url);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("MEDECINS_RADDIO", response);
                medecinRadios = gson.fromJson(response, new TypeToken<List<Medecin>>() {
                }.getType());
                // Inserted before the names are collected, so index 0 of medecinRadios is the
                // empty Medecin.
                medecinRadios.add(0, new Medecin());

                // Only non-null names go into the spinner list.
                for (int i = 0; i < medecinRadios.size(); i++)
                    if (medecinRadios.get(i).getNomMed() != null)
                        listMedecin.add(medecinRadios.get(i).getNomMed());

                ArrayAdapter adapter = new ArrayAdapter<>(ListReservationActivity.this, android.R.layout.simple_spinner_dropdown_item, listMedecin);
                // Setting the adapter triggers the spinner's first selection, which isFirst keeps
                // from reloading.
                spinnerMedRadio.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also stops the refresh indicator before showing the alert.
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListReservationActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListReservationActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyFunction.getRequestQueue(this).add(strReq);

    }
    /**
     * Layout click handler that opens the doctor spinner by dispatching a synthetic ACTION_UP
     * touch at (0, 0) to it.
     */
    public void openSpinner(View v) {
        try {
            MotionEvent touchEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
            spinnerMedRadio.dispatchTouchEvent(touchEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges rows that share a numRdv, compared case-insensitively, keeping the first row and
     * appending each later row's designationExam after ".  \n". For rows numbered A, A, B with
     * exams X and Y on the two A rows, the result has two items and the first reads "X.  \nY". The
     * first row object is changed in place, and the order of first appearance is kept.
     */
    public ArrayList<RendezVous> distinctRendezVous(ArrayList<RendezVous> listeOfRendezVous) {
        ArrayList<RendezVous> listOfActe = new ArrayList<>();
        for (int i = 0; i < listeOfRendezVous.size(); i++) {
            Boolean add = true;

            if (listOfActe.size() > 0) {
                for (int j = 0; j < listOfActe.size(); j++) {
                    if (listOfActe.get(j).getListRdvAndPK().getNumRdv().equalsIgnoreCase(listeOfRendezVous.get(i).getListRdvAndPK().getNumRdv())) {
                        String detail = listOfActe.get(j).getDesignationExam() + ".  \n" + listeOfRendezVous.get(i).getDesignationExam();
                        listOfActe.get(j).setDesignationExam(detail);
                        add = false;
                    }
                }
            }

            if (add) {
                listOfActe.add(listeOfRendezVous.get(i));
            }
        }

        return listOfActe;
    }

    /**
     * Lays one appointment into a room's item list, where each item's height is a number of
     * minutes. The start takes its day from dateRDV and its clock time from heureRDV. Before it, a
     * spacer covering the gap from the initialDate cursor is added when positive; after it, a
     * filler brings the total up to 24 * HEUREHEIGHT. The cursor then moves to the appointment's
     * end, so items must arrive in time order.
     */
    public void addActeBySalleAndHeure(ArrayList<RendezVous> listeItems, RendezVous item) {

        Log.e("initialDAte", item.getDesignation() + " " + initialDate.getTimeInMillis());

        try {
            Long dateRdv = item.getListRdvAndPK().getDateRDV();
            Long heureRdv =item.getListRdvAndPK().getHeureRDV();

            Calendar calDebut = Calendar.getInstance();
            calDebut.setTimeInMillis(dateRdv);

            Calendar calHeure = Calendar.getInstance();
            calHeure.setTimeInMillis(heureRdv);



            // Only hour and minute are copied from heureRDV; seconds and milliseconds are zeroed
            // so heights come out in whole minutes.
            calDebut.set(Calendar.HOUR_OF_DAY, calHeure.get(Calendar.HOUR_OF_DAY));
            calDebut.set(Calendar.MINUTE, calHeure.get(Calendar.MINUTE));

            calDebut.set(Calendar.SECOND, 0);
            calDebut.set(Calendar.MILLISECOND, 0);

            Log.e("TIME RDV DEB", DateFunction.getDateHeure(calDebut.getTimeInMillis()));
            item.setDateDebut(calDebut);


            Calendar calFin = (Calendar) calDebut.clone();
            // Every appointment is given a fixed length of 15 minutes.
            calFin.add(Calendar.MINUTE, 15);

            Log.e("TIME RDV Fin", DateFunction.getDateHeure(calFin.getTimeInMillis()));
            item.setDateFin(calFin);

            Long minutes = 1L;

            // When start and end both fall on the cursor's day of month, the height is the
            // 15-minute length. If either falls on another day, a start before the cursor keeps
            // only the part after it, and an appointment crossing midnight, for example 23:50 to
            // 00:05, is cut at lastDate, giving about 9 minutes.
            if (initialDate.get(Calendar.DATE) == item.getDateDebut().get(Calendar.DATE) && initialDate.get(Calendar.DATE) == item.getDateFin().get(Calendar.DATE)) {
                minutes = (item.getDateFin().getTimeInMillis() - item.getDateDebut().getTimeInMillis()) / 60000;

            } else if (item.getDateDebut().getTimeInMillis() < initialDate.getTimeInMillis()) {
                minutes = (item.getDateFin().getTimeInMillis() - initialDate.getTimeInMillis()) / 60000;
            } else if (item.getDateDebut().getTimeInMillis() < item.getDateFin().getTimeInMillis()) {
                minutes = (lastDate.getTimeInMillis() - item.getDateDebut().getTimeInMillis()) / 60000;
            } else {
                minutes = (initialDate.getTimeInMillis() - item.getDateDebut().getTimeInMillis()) / 60000;
            }

            item.setHeight((int) minutes.longValue());


            // Gap in minutes from the cursor to this start; the millisecond difference is narrowed
            // to int first, which within one day stays under 86,400,000. Overlapping appointments
            // give a zero or negative gap and no spacer.
            int eventBefore = (int) (item.getDateDebut().getTimeInMillis() - initialDate.getTimeInMillis()) / 60000;
            Log.e("EventBefore", "deb" + item.getDateDebut().getTimeInMillis() + " initiale: " + initialDate.getTimeInMillis());
            RendezVous itemBefore = new RendezVous();
            itemBefore.setHeight(eventBefore);
            itemBefore.setCodeSalle(item.getCodeSalle());
            // The cursor moves to this end so the next spacer is measured from here.
            initialDate = (Calendar) item.getDateFin().clone();

            // Drops the list's last item, where the previous call put its end-of-day filler, so
            // the new spacer and item follow the previous appointment; an empty list has nothing
            // to drop.
            if (listeItems.size() == 0)
                Log.i("Intiale", "");
            else if (listeItems.size() == 1) {
                listeItems.remove(0);
            } else {
                listeItems.remove(listeItems.size() - 1);
            }
            // With the cursor at midnight, a 09:30 appointment adds a 570-minute spacer and a
            // 15-minute item; a following 10:00 appointment finds the cursor at 09:45 and adds a
            // 15-minute spacer.
            if (itemBefore.getHeight() > 0)
                listeItems.add(itemBefore);

            listeItems.add(item);

            RendezVous itemAfter = new RendezVous();
            // The filler height is a day of 24 * Config.HEUREHEIGHT minus the heights already
            // stacked, so the column reaches the end of the day; it is left out when nothing
            // remains.
            int eventAfter = 24 * Config.HEUREHEIGHT - CompteRenduFunction.getHeightEvent(listeItems);
            itemAfter.setHeight(eventAfter);
            itemAfter.setCodeSalle(item.getCodeSalle());

            if (eventAfter > 0)
                listeItems.add(itemAfter);

        } catch (Exception e) {
            // Any exception leaves this appointment out, with the list as far as it got.
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds every room's layout from a sorted, merged appointment list and shows it.
     * Reservations are cleared, each appointment is attached to every room with the same code
     * (case-insensitive), and appointments matching no room are dropped. Each room then starts its
     * own cursor at midnight of the displayed date and lays its appointments out in order.
     */
    public void addRDV(ArrayList<RendezVous> listeOfRendezVous) {
        for (int i = 0; i < salles.size(); i++)
            salles.get(i).setReservations(new ArrayList<RendezVous>());

        for (int i = 0; i < listeOfRendezVous.size(); i++) {
            for (int j = 0; j < salles.size(); j++) {
                if (listeOfRendezVous.get(i).getCodeSalle().equalsIgnoreCase(salles.get(j).getCodeSalle())) {
                    salles.get(j).getReservations().add(listeOfRendezVous.get(i));
                }
            }
        }

        for (int i = 0; i < salles.size(); i++) {
            ArrayList<RendezVous> listOfActe = salles.get(i).getReservations();
            salles.get(i).setReservations(new ArrayList<RendezVous>());
            // The cursor is reset per room because addActeBySalleAndHeure has advanced it through
            // the previous room's day.
            initialDate = DateFunction.getDateCalendar(textdateDu.getText().toString());
            initialDate.set(Calendar.HOUR, 0);
            initialDate.set(Calendar.HOUR_OF_DAY, 0);
            initialDate.set(Calendar.MINUTE, 0);
            initialDate.set(Calendar.MILLISECOND, 0);

            for (int j = 0; j < listOfActe.size(); j++) {
                Log.e("initialDAte *", listOfActe.get(j).getDesignation() + " " + initialDate.getTimeInMillis());
                addActeBySalleAndHeure(salles.get(i).getReservations(), listOfActe.get(j));
            }

        }

        Log.e("salles", salles.toString());
        try {
            // One grid span per room, so each room's stacked items sit in their own column.
            salleReservationAdapter = new SalleReservationAdapter(this, salles, this);
            gridLayoutManagerEvent = new GridLayoutManager(this, numberOfColumns);
            rvEvent.setLayoutManager(gridLayoutManagerEvent);
            rvEvent.setAdapter(salleReservationAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new adapter starts at the top, so the lists are scrolled again to the server hour.
        scrollToCurrentHour();
        // Posted to the main looper, so the refresh indicator stops on a later pass of the main
        // thread's queue.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Scrolls the three lists down by CURRENT_HOUR * HEUREHEIGHT * ZOOM pixels after a 100 ms
     * delay that gives the new adapters time to lay out. The shared listener is removed during the
     * three scrollBy calls and added back afterwards, so each scroll is not copied onto the other
     * lists again. scrollBy is relative, so the lists land on the hour only when each starts at
     * its top; with CURRENT_HOUR 8 the offset is 8 * HEUREHEIGHT * ZOOM.
     */
    public void scrollToCurrentHour() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvHeure.removeOnScrollListener(scrollListener);
                rvEvent.removeOnScrollListener(scrollListener);
                rvEventGrid.removeOnScrollListener(scrollListener);

                rvHeure.scrollBy(0, Config.CURRENT_HOUR * Config.HEUREHEIGHT * Config.ZOOM);
                rvEvent.scrollBy(0, Config.CURRENT_HOUR * Config.HEUREHEIGHT * Config.ZOOM);
                rvEventGrid.scrollBy(0, Config.CURRENT_HOUR * Config.HEUREHEIGHT * Config.ZOOM);

                rvHeure.addOnScrollListener(scrollListener);
                rvEvent.addOnScrollListener(scrollListener);
                rvEventGrid.addOnScrollListener(scrollListener);
            }
        }, 100);

    }

    /**
     * Keeps the three lists aligned: onScrollStateChanged records which list the user began
     * dragging, and onScrolled copies that list's dx and dy to the other two. The scrolls those
     * scrollBy calls produce also reach onScrolled, but they are ignored there because those lists
     * are not the dragged one, so movement is not echoed back.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (rvHeure == recyclerView && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                draggingView = 1;
            } else if (rvEvent == recyclerView && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                draggingView = 2;
            } else if (rvEventGrid == recyclerView && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                draggingView = 3;
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            Log.e("SCROLLLL", dx + " -  " + dy);
            // Any scroll closes the floating menu.
            floatingActionMenu.close(true);
            if (draggingView == 1 && view == rvHeure) {
                rvEvent.scrollBy(dx, dy);
                rvEventGrid.scrollBy(dx, dy);
            } else if (draggingView == 2 && view == rvEvent) {
                rvHeure.scrollBy(dx, dy);
                rvEventGrid.scrollBy(dx, dy);
            } else if (draggingView == 3 && view == rvEventGrid) {
                rvHeure.scrollBy(dx, dy);
                rvEvent.scrollBy(dx, dy);
            }
        }
    };


    /**
     * A successful return from the booking screen, request code 1, rebuilds the hours and grid and
     * reloads the appointments so the new booking shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getListHeure();
            setupGrid();
            getListRendezVous(centreSelected, textdateDu.getText().toString(), textdateDu.getText().toString(), "", medRadSelected.getCodMed());
        }
    }

    /**
     * Looks up every view this activity uses; it must run right after setContentView and before
     * any of these fields is touched.
     */
    public void setupViewId() {
        txtTitleFilter = findViewById(R.id.txtTitleFilter);
        toolbar = findViewById(R.id.toolbar);
        btnMenu = findViewById(R.id.btnMenu);
        spinnerCentre = findViewById(R.id.spinnerCentre);
        txtTitleSpinner = findViewById(R.id.txtTitleSpinner);
        textdateDu = findViewById(R.id.textdateDu);
        floatingActionMenu = findViewById(R.id.floatingActionMenu);
        rvHeure = findViewById(R.id.rvHeure);
        rvEvent = findViewById(R.id.rvEvent);
        rvEventGrid = findViewById(R.id.rvEventGrid);
        rvSalle = findViewById(R.id.rvSalle);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        spinnerMedRadio = findViewById(R.id.spinnerMedRadio);

    }
}
