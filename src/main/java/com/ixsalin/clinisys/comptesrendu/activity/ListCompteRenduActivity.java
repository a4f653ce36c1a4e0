/*
 * Shows a searchable, filterable list of reports (CompteRendu) for the active user's clinic,
 * fetched with Volley and an x-auth-token header, and uploads pending audio dictations kept under
 * Config.PATHAUDIO. onCreate loads the active user and clinic, builds the drawer, sets both date
 * fields to today and requests the centre list. Picking a centre, swiping, changing the state
 * filter, closing the search or a successful upload each call getListCompteRendu with the shared
 * filter fields: centreSelected, salleSelected, the two date texts and etatSelected. The static
 * mode field, switched from the drawer between "radio", "exploration" and "bloc", chooses which
 * centre and report endpoints are called. Each list load first recounts the pending dictation
 * files to show or collapse the sync banner, and synchroniser uploads one such file per tap.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.adapter.CentreAdapter;
import com.ixsalin.clinisys.comptesrendu.adapter.CompteRenduAdapter;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.FileFunction;
import com.ixsalin.clinisys.comptesrendu.helper.MessageLog;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyMultipartRequest;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.model.Etat;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.notification.MainServiceNotification;
import com.ixsalin.clinisys.comptesrendu.param.Config;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ListCompteRenduActivity extends AppCompatActivity {

    String TAG = "ListPatientActivityTG";
    /**
     * One Gson instance decodes both the centre list and the report list answers.
     */
    final Gson gson = new Gson();

    /**
     * Set in onCreate from the active user's codeCli. Its getUrlCli(user) gives the base URL for
     * every request, and its codCli drives drawer gating and logout.
     */
    Clinique clinique = new Clinique();
    /**
     * Replaced in onCreate by the active user from UserDAO. Its token goes into every request
     * header, and its description decides which drawer items stay and whether report URLs are
     * restricted to its codeMed.
     */
    public User user = new User();

    EditText textdateDu, textdateAu;
    TextView txtTitleFilter, txtTitleSpinner;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvCompteRendu;
    ProgressBar progressBar;
    /**
     * Rebuilt on every successful list load and null until the first one. rechercheString filters
     * through it.
     */
    CompteRenduAdapter compteRenduAdapter;

    DatePickerDialog datePickerDialog;
    TextView txtNumber;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    SearchBox search;
    Calendar calendar;
    Spinner spinnerCentre;
    private Toolbar toolbar;
    /**
     * Filter state shared by every getListCompteRendu call. centreSelected changes from the
     * spinner and etatSelected from the filter popup. An object whose code is an empty string adds
     * no URL parameter for that filter.
     */
    ArrayList<Salle> salles = new ArrayList<>();
    Salle salleSelected = new Salle();
    Centre centreSelected = new Centre();
    Etat etatSelected = new Etat();
    ArrayList<Centre> centres = new ArrayList<>();
    /**
     * Latest report request. It is tagged "listRadio" so that a newer load can cancel it.
     */
    StringRequest strReq;
    Drawer result;
    CentreAdapter centreAdapter;
    /**
     * Banner for pending dictations. verifierEnvoiDictee shows or collapses it by changing its
     * height.
     */
    LinearLayout linSynch;
    /**
     * Rebuilt on each verifierEnvoiDictee call, with one entry per pending dictation file and the
     * two codes taken from its name.
     */
    public ArrayList<CompteRendu> examNonSend = new ArrayList<>();
    /**
     * Static, so the chosen section outlives this activity instance and is read again by
     * getListCentres when a new instance is created. It starts as "radio".
     */
    public static String mode = "radio";
    Boolean running = true;
    /**
     * btnSync is disabled while an upload is in flight and enabled again by every outcome.
     */
    View btnMenu, btnSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_compte_rendu);

        btnMenu = findViewById(R.id.btnMenu);
        btnSync = findViewById(R.id.btnSync);
        toolbar = findViewById(R.id.toolbar);
        search = findViewById(R.id.searchbox);
        spinnerCentre = findViewById(R.id.spinnerCentre);
        textdateDu = findViewById(R.id.textdateDu);
        textdateAu = findViewById(R.id.textdateAu);
        txtTitleFilter = findViewById(R.id.txtTitleFilter);
        txtTitleSpinner = findViewById(R.id.txtTitleSpinner);
        txtNumber = findViewById(R.id.txtNumber);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        progressBar = findViewById(R.id.progressBar);
        rvCompteRendu = findViewById(R.id.rvCompteRendu);
        calendar = Calendar.getInstance();
        linSynch = findViewById(R.id.linSynch);
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The active user must be loaded first, because the clinic lookup uses its codeCli. The
        // drawer header, role gating and every URL and header below also read user and clinique.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Built only after user and clinique are set, since the header shows the user name and
        // clinic name and the items are trimmed by the user's description.
        getMenuDrawer(savedInstanceState);

        // Both bounds start at today, so the first list covers one day. getListCompteRendu widens
        // the bounds to 00:00 and 23:59 of that day.
        textdateDu.setText(DateFunction.getDateString(calendar));
        textdateAu.setText(DateFunction.getDateString(calendar));

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();

                // Only the search action is handled, yet every toolbar menu click is reported as
                // consumed.
                if (id == R.id.action_search) {
                    openSearch();
                }

                return true;
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result is built by getMenuDrawer earlier in onCreate, so it exists before this
                // click can happen.
                result.openDrawer();
            }
        });

        // The pull distance is raised to 300, so a reload needs a longer drag. A refresh reloads
        // with the current filters.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);
            }
        });

        // The report list is not requested here directly. It is loaded when the centre spinner
        // reports a selection, as wired in getListCentres.
        getListCentres();

        // Starts MainServiceNotification each time this activity is created.
        Intent service = new Intent(this, MainServiceNotification.class);
        startService(service);
    }

    /**
     * Opens the centre spinner's dropdown as if the spinner itself had been tapped.
     */
    public void showSpinnerEtage(View v) {
        spinnerCentre.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    /**
     * Opens a date picker for the start or end date, chosen from the id of the clicked view. Both
     * text fields and both buttons map to textdateDu (Du) or textdateAu (Au). The shared calendar
     * is first reset from that field's text, so the picker opens on the date already shown.
     * Picking a date only rewrites the field; the list reloads later through recherche or a
     * refresh.
     */
    public void setupDate(View v) {

        switch (v.getId()) {
            case R.id.textdateDu: {
                calendar = DateFunction.getDateCalendar(textdateDu.getText().toString());
            }
            break;
            case R.id.textdateAu: {
                calendar = DateFunction.getDateCalendar(textdateAu.getText().toString());
            }
            break;
            case R.id.btnDateDu: {
                calendar = DateFunction.getDateCalendar(textdateDu.getText().toString());
            }
            break;
            case R.id.btnDateAu: {
                calendar = DateFunction.getDateCalendar(textdateAu.getText().toString());
            }
            break;
            default:
                break;
        }

        // The listener switches on v again, which is why v is captured. calendar.set takes the
        // picker's month unchanged because the picker was opened with Calendar.MONTH, so both
        // count January as 0.
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        switch (v.getId()) {
                            case R.id.textdateDu: {

                                textdateDu.setText(DateFunction.getDateString(calendar));

                            }
                            break;
                            case R.id.textdateAu: {

                                textdateAu.setText(DateFunction.getDateString(calendar));

                            }
                            break;
                            case R.id.btnDateDu: {

                                textdateDu.setText(DateFunction.getDateString(calendar));

                            }
                            break;
                            case R.id.btnDateAu: {

                                textdateAu.setText(DateFunction.getDateString(calendar));

                            }
                            break;
                            default:
                                break;
                        }
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

    }

    /**
     * Reloads the list with the filter values currently shown on screen.
     */
    public void recherche(View v) {

        getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);
    }

    /**
     * Shows the state filter popup from filter_menu. Choosing an entry looks up the Etat whose
     * description matches the item title, shows that title as the filter label and reloads the
     * list.
     */
    public void getMenuFilter(View v) {
        try {

            PopupMenu popup = new PopupMenu(this, v);
            popup.getMenuInflater().inflate(R.menu.filter_menu, popup.getMenu());

            final ArrayList<Etat> etats = Etat.getListEtats();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem item) {

                    // The worker thread only posts back to the UI thread, so the Etat lookup, the
                    // label change and the reload all run on the main thread.
                    Thread t = new Thread(new Runnable() {
                        public void run() {

                            ListCompteRenduActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    etatSelected = Etat.getEtatDesc(etats, item.getTitle().toString());

                                    txtTitleFilter.setText(item.getTitle());
                                    getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);

                                }
                            });
                        }
                    });
                    t.start();

                    // Returning false reports the click to the popup as not consumed.
                    return false;
                }
            });

            // Force the popup to show the item icons
            try {
                // The icon flag lives on the popup's internal mPopup helper, which is reached by
                // reflection. If that field or the setForceShowIcon method cannot be found, the
                // exception is ignored and the popup still shows, without icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
            } catch (Exception e) {
            }
            popup.show();
        } catch (Exception e) {
            // Any failure while building the popup is logged with the caller's stack trace instead
            // of ending the activity.
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
    }

    /**
     * Builds the account header and the drawer. The header shows the user name with the clinic
     * name beneath it. The five items carry identifiers 1, 11, 111, 2 and 3, and these same
     * numbers are used by the click switch and by the removeItem calls at the end.
     */
    public void getMenuDrawer(Bundle savedInstanceState) {

        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(ListCompteRenduActivity.this)
                .withHeaderBackground(R.drawable.header)
                .withTextColor(Color.parseColor("#FFFFFF"))
                .addProfiles(
                        new ProfileDrawerItem().withName(user.getUserName()).withIcon(getResources().getDrawable(R.drawable.circled_user_100_white)).withEmail(clinique.getNomCli())
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .build();

        //Initialize the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withFullscreen(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Radio").withIcon(FontAwesome.Icon.faw_list).withIdentifier(1),
                        new PrimaryDrawerItem().withName("Exploration").withIcon(FontAwesome.Icon.faw_list).withIdentifier(11),
                        new PrimaryDrawerItem().withName("Bloc Cathé").withIcon(FontAwesome.Icon.faw_list).withIdentifier(111),
                        new PrimaryDrawerItem().withName("Rendez vous").withIcon(FontAwesome.Icon.faw_calendar).withIdentifier(2),
                        new PrimaryDrawerItem().withName("Déconnexion").withIcon(FontAwesome.Icon.faw_sign_out).withIdentifier(3)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Items 1, 11 and 111 switch the static mode and reload the centres; the
                        // list then reloads once a centre is selected. Item 2 replaces this screen
                        // with the reservation list, and item 3 logs out.
                        switch ((int) drawerItem.getIdentifier()) {

                            case 1:
                                mode = "radio";
                                getListCentres();					//Recuperation de la liste des centres

                                break;
                            case 11:
                                mode = "exploration";
                                getListCentres();					//Recuperation de la liste des centres

                                break;
                            case 111:
                                mode = "bloc";
                                getListCentres();					//Recuperation de la liste des centres

                                break;
                            case 2: {
                                Intent intent = new Intent(ListCompteRenduActivity.this, ListReservationActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);

                                // finish() removes this screen from the back stack, so Back does
                                // not return to it.
                                finish();
                            }
                            break;

                            case 3:

                                // Logout removes the stored user for this clinic and deletes each
                                // entry directly inside the dictation folder, so pending
                                // dictations are lost with it. File.delete does not remove a
                                // subfolder that still has content. The clinic is then passed to
                                // LoginActivity and this activity finishes.
                                userDAO.deleteUserByCodeCli(clinique.getCodCli());

                                File dossier = new File(Config.PATHAUDIO);
                                if (dossier.isDirectory()) {
                                    String[] chaine;

                                    // listing du contenu
                                    chaine = dossier.list();
                                    // suppression des fichiers
                                    for (int x = 0; x < chaine.length; x++) {

                                        new File(dossier, chaine[x]).delete();
                                    }
                                }

                                Intent intent = new Intent(ListCompteRenduActivity.this, LoginActivity.class);
                                intent.putExtra("Clinique", clinique);
                                startActivity(intent);

                                finish();
                                break;


                        }

                        // Returning false leaves the drawer's own handling of the click in place.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // For the three listed clinic codes, a description containing "admin" or "surv" keeps
        // every item. Other users keep only the sections their description names ("radio",
        // "exploration", "bloc" or "cathe"), matched case-insensitively. For example, "Medecin
        // Bloc" removes items 1 and 11 and keeps 111. Any other clinic never shows Exploration or
        // Bloc Cathé.
        if (clinique.getCodCli().equalsIgnoreCase("PAS01") || clinique.getCodCli().equalsIgnoreCase("MV01") || clinique.getCodCli().equalsIgnoreCase("VR01")) {

            if (user.getDescription().toLowerCase().contains("admin") || user.getDescription().toLowerCase().contains("surv")) {
            } else {

                if (!user.getDescription().toLowerCase().contains("radio") && !user.getDescription().toLowerCase().contains("radio")) {
                    result.removeItem(1);
                }

                if (!user.getDescription().toLowerCase().contains("exploration")) {
                    result.removeItem(11);
                }

                if (!user.getDescription().toLowerCase().contains("bloc") && !user.getDescription().toLowerCase().contains("cathe")) {
                    result.removeItem(111);
                }
            }

        } else {
            result.removeItem(11);
            result.removeItem(111);
        }
    }

    /**
     * Reveals the search box over the search menu item and wires its callbacks. Typing filters
     * locally, and closing the box reloads from the server.
     */
    public void openSearch() {
        search.revealFromMenuItem(R.id.action_search, this);
        search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
            }

        });
        search.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
                // Use this to tint the screen

                Log.e("SearchTAG", "onSearchOpened");

                // Opening the search fades the toolbar from colorPrimary to white over 500 ms,
                // setting the background on each animation frame. Closing sets it straight back to
                // colorPrimary.
                ArgbEvaluator evaluator = new ArgbEvaluator();
                ValueAnimator colorAnimation = new ValueAnimator();
                colorAnimation.setIntValues(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"));
                colorAnimation.setEvaluator(evaluator);
                colorAnimation.setDuration(500); // milliseconds

                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = (int) animator.getAnimatedValue();
                        toolbar.setBackgroundColor(value);
                    }
                });
                colorAnimation.start();
            }

            @Override
            public void onSearchCleared() {

                Log.e("SearchTAG", "onSearchCleared");

            }

            @Override
            public void onSearchClosed() {
                // Use this to un-tint the screen

                Log.e("SearchTAG", "onSearchClosed");
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Closing also empties the search text and reloads the list, as done in
                // closeSearch.
                closeSearch();

            }

            @Override
            public void onSearchTermChanged(String term) {
                // React to the search term changing

                rechercheString(term.toLowerCase(Locale.getDefault()));
            }

            @Override
            public void onSearch(String searchTerm) {

            }

            @Override
            public void onResultClick(SearchResult result) {
            }

        });
    }

    /**
     * Empties and hides the search box, then reloads with the current filters. The reload builds a
     * fresh adapter, so the list again shows every row returned for those filters.
     */
    protected void closeSearch() {
        search.setSearchString("");
        search.hideCircularly(ListCompteRenduActivity.this);

        if (search.getSearchText().isEmpty()) {
            toolbar.setTitle("");
        }

        getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);

    }

    /**
     * Filters the adapter on the given term. Before the first list load, compteRenduAdapter is
     * still null; the resulting exception is caught and printed.
     */
    public void rechercheString(String term) {
        try {
            compteRenduAdapter.getFilter().filter(term, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the centres of the current mode and fills the spinner. The mode chooses the REST
     * path: CENTRES for radio, CENTRES_EXPLORATION for exploration and CENTRES_BLOC for bloc, each
     * appended to the clinic's base URL for this user.
     */
    public void getListCentres() {
        centres.clear();

        String URL = "";

        if (mode.equalsIgnoreCase("radio")) {
            URL = clinique.getUrlCli(user) + REST.CENTRES;
        } else if (mode.equalsIgnoreCase("exploration")) {
            URL = clinique.getUrlCli(user) + REST.CENTRES_EXPLORATION;
        } else if (mode.equalsIgnoreCase("bloc")) {
            URL = clinique.getUrlCli(user) + REST.CENTRES_BLOC;
        }

        Log.d(TAG, URL.toString());

        // prepare the Request
        StringRequest getRequest = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    Log.d(TAG, response.toString());

                    // The anonymous TypeToken subclass keeps the List<Centre> type at runtime, so
                    // Gson builds Centre objects rather than maps.
                    Type type = new TypeToken<List<Centre>>() {
                    }.getType();

                    centres = gson.fromJson(response, type);

                    // An entry with an empty code is inserted first as "Tous les centres".
                    // Selecting it adds no codeCentre parameter, so the report list then covers
                    // every centre.
                    centres.add(0, new Centre("", "Tous les centres"));

                    centreAdapter = new CentreAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, centres);
                    centreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCentre.setAdapter(centreAdapter);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    // This selection listener is what loads the report list. It only acts when
                    // more than the inserted first entry exists, so an empty answer from the
                    // server leaves the list unloaded. Each selection stores the centre, shows its
                    // name in small text and reloads.
                    spinnerCentre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (centres.size() > 1) {
                                centreSelected = centreAdapter.getItem(position);
                                {
                                    txtTitleSpinner.setText(OtherFunction.fromHtml("<small>" + centreSelected.getDesignCentre() + "</small>"));
                                }
                                getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The generic alert appears only when VolleyFunction.onErrorMessage returns false
                // for this error.
                if (!VolleyFunction.onErrorMessage(ListCompteRenduActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(ListCompteRenduActivity.this, false, "Une erreur est survenue !");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request carries the user's token in the x-auth-token header.
                params.put("x-auth-token", user.getToken());

                return params;
            }
        };
        // Each attempt may take up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyFunction.getRequestQueue(this).add(getRequest);
    }

    /**
     * Counts the files in the dictation folder and shows or collapses the sync banner. With zero
     * files the banner's height is set to 0. Otherwise it wraps its content, states the count and
     * plays the shake animation. examNonSend is cleared first and then rebuilt from the file
     * names.
     */
    public void verifierEnvoiDictee() {

        int files = FileFunction.getnumberFile(Config.PATHAUDIO);

        examNonSend.clear();
        if (files == 0) {

            ViewGroup.LayoutParams params = linSynch.getLayoutParams();
            params.height = 0;
            linSynch.setLayoutParams(params);

        } else {

            txtNumber.setText("Vous avez " + files + " dictée(s) non envoyées !");

            ViewGroup.LayoutParams params = linSynch.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linSynch.setLayoutParams(params);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtNumber.startAnimation(animation);

            File file = new File(Config.PATHAUDIO);
            File[] fichiers = file.listFiles();

            for (int i = 0; i < fichiers.length; i++) {

                Log.e("file", fichiers[i].getName());
                try {
                    CompteRendu compteRendu = new CompteRendu();
                    // A name such as "A12-B3-x" gives codeExam "A12" and codeExamen "B3". A name
                    // without a dash throws on index 1, and that file is left out of examNonSend.
                    compteRendu.setCodeExam(fichiers[i].getName().split("-")[0]);
                    compteRendu.setCodeExamen(fichiers[i].getName().split("-")[1]);

                    examNonSend.add(compteRendu);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Builds the report query from the filters and the mode, then replaces the adapter with the
     * answer. The dates are widened to 00:00 and 23:59 of their day and sent as timestamps. An
     * empty date, centre, salle or etat code adds no parameter. Each parameter starts with "&" and
     * is appended right after the REST path.
     */
    public void getListCompteRendu(Centre centre, Salle salle, String dateDebut, String dateFin, Etat etat) {

        // Runs first, so the pending dictation banner is refreshed on every reload.
        verifierEnvoiDictee();

        // The refresh spinner stays on until the response or error handler turns it off.
        swipeRefreshLayout.setRefreshing(true);

        String paramURL = "";
        String URL = "";

        // For example, with both dates set, centre code "C1" and empty salle and etat codes,
        // paramURL becomes "&dateDebut=<start>&dateFin=<end>&codeCentre=C1".
        if (dateDebut.length() > 0) {
            paramURL = paramURL + "&dateDebut=" + DateFunction.convertStringToTimestamp(dateDebut + " 00:00");
        }
        if (dateFin.length() > 0) {
            paramURL = paramURL + "&dateFin=" + DateFunction.convertStringToTimestamp(dateFin + " 23:59");
        }

        if (centre.getCodeCentre().length() > 0) {
            paramURL = paramURL + "&codeCentre=" + centre.getCodeCentre();
        }
        if (salle.getCodeSalle().length() > 0) {
            paramURL = paramURL + "&codeSalle=" + salle.getCodeSalle();
        }

        if (etat.getCode().length() > 0) {
            paramURL = paramURL + "&etat=" + etat.getCode();
        }

        // In radio mode, a description containing "admin" or "radio" uses the unrestricted
        // endpoint. Any other user goes to the endpoint ending in CODMED. A non-empty description
        // such as "Medecin" also appends "&cdeMedPres=" with the user's codeMed, while an empty
        // description calls that endpoint without it.
        if (mode.equalsIgnoreCase("radio")) {
            if (user.getDescription().toLowerCase().contains("admin") || user.getDescription().toLowerCase().contains("radio")) {

                URL = clinique.getUrlCli(user) + REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT + paramURL;

            } else {
                if (!user.getDescription().equalsIgnoreCase("")) {
                    paramURL = paramURL + "&cdeMedPres=" + user.getCodeMed();
                }

                URL = clinique.getUrlCli(user) + REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT_AND_CODMED + paramURL;
            }
        } else if (mode.equalsIgnoreCase("exploration")) {

            // In exploration and bloc modes, a non-empty description that contains neither "admin"
            // nor the mode's own role (as the drawer reads it) adds the cdeMedPres restriction. An
            // empty description never adds it.
            if (!user.getDescription().toLowerCase().contains("admin") && !user.getDescription().toLowerCase().contains("exploration") && !user.getDescription().equalsIgnoreCase("")) {
                paramURL = paramURL + "&cdeMedPres=" + user.getCodeMed();
            }

            URL = clinique.getUrlCli(user) + REST.LIST_COMPTE_RENDU_EXPLOANDS + paramURL;

        } else if (mode.equalsIgnoreCase("bloc")) {

            if (!user.getDescription().toLowerCase().contains("admin") && !user.getDescription().toLowerCase().contains("bloc") && !user.getDescription().toLowerCase().contains("cathe") && !user.getDescription().equalsIgnoreCase("")) {
                paramURL = paramURL + "&cdeMedPres=" + user.getCodeMed();
            }

            URL = clinique.getUrlCli(user) + REST.LIST_COMPTE_RENDU_BLOC_CATHE + paramURL;
        }

        Log.d("URLListCompte", URL.toString());

        // prepare the Request
        strReq = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The search text typed before the reload is kept and written back after the
                // adapter is replaced.
                String oldSearchQuery = search.getSearchText();
                Log.d(TAG, response.toString());

                Type type = new TypeToken<List<CompteRendu>>() {
                }.getType();

                // A body that is not a JSON array of reports is reported as an error.
                ArrayList<CompteRendu> rowsArray = null;
                try {
                    rowsArray = gson.fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (rowsArray == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Alerte.getAlerte(ListCompteRenduActivity.this, false, "Une erreur est survenue !");
                    return;
                }

                // Rows whose etat is null, empty or "pasEncore" are dropped, and each remaining
                // row gets codeExam and codeExamen copied from its listCompteRenduAndPK. After a
                // removal, i steps back one so the row that moved into the freed index is still
                // examined.
                if (rowsArray.size() > 0) {
                    for (int i = 0; i < rowsArray.size(); i++) {

                        if (rowsArray.get(i).getEtat() == null || rowsArray.get(i).getEtat().equalsIgnoreCase("") || rowsArray.get(i).getEtat().equalsIgnoreCase("pasEncore")) {
                            rowsArray.remove(i);
                            i--;
                        }

                        // When the first row was just removed, i is -1 and this guard skips the
                        // copy. A row whose copy throws, for instance because listCompteRenduAndPK
                        // is null, is removed as well.
                        if (rowsArray.size() > 0 && i > -1) {

                            try {
                                rowsArray.get(i).setCodeExam(rowsArray.get(i).getListCompteRenduAndPK().getCodeExam());
                                rowsArray.get(i).setCodeExamen(rowsArray.get(i).getListCompteRenduAndPK().getCodeExamen());
                            } catch (Exception e) {
                                rowsArray.remove(i);
                                i--;
                            }


                        }
                    }

                }

                // A new adapter is built from the kept rows on every load, which replaces the
                // previous adapter and its filter.
                compteRenduAdapter = new CompteRenduAdapter(ListCompteRenduActivity.this, rowsArray, ListCompteRenduActivity.this);

                final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                rvCompteRendu.setLayoutManager(layoutManager);

                rvCompteRendu.setItemAnimator(new DefaultItemAnimator());
                rvCompteRendu.setAdapter(compteRenduAdapter);


                // Writing the old text back keeps what the user typed in the search box across
                // reloads.
                search.setSearchString(oldSearchQuery);

                swipeRefreshLayout.setRefreshing(false);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListCompteRenduActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(ListCompteRenduActivity.this, false, "Une erreur est survenue !");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());

                return params;
            }
        };

        // add it to the RequestQueue
        strReq.setTag("listRadio");
        // A list request still pending is cancelled, so its late answer cannot replace this one's.
        VolleyFunction.getRequestQueue(this).cancelAll("listRadio");
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The new request is added only after cancelAll, so it is not cancelled along with the
        // pending one.
        VolleyFunction.getRequestQueue(this).add(strReq);

    }

    /**
     * The sync button is disabled until the upload answers. Only one file is sent per tap, named
     * "codeExam-codeExamen-..." in the same dash format.
     */
    public void synchroniser(View v) {

        btnSync.setEnabled(false);
        // An empty name means there is nothing to send, and the button is enabled again at once.
        String fileName = FileFunction.getFile(Config.PATHAUDIO);

        if (fileName.length() > 0) {

            try {
                // The first two dash-separated parts of the name are the codes. A name with fewer
                // parts throws here, and the catch enables the button again.
                uploadFile(fileName.split("-")[0], fileName.split("-")[1]);

            } catch (Exception e) {
                e.printStackTrace();
                btnSync.setEnabled(true);
            }

        } else btnSync.setEnabled(true);
    }

    /**
     * The progress bar is shown and hidden by changing its height between wrap_content and 0, not
     * by changing its visibility.
     */
    public void showProgress() {
        try {
            ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            progressBar.setLayoutParams(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
            lp.height = 0;
            progressBar.setLayoutParams(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the dictation matching both codes as a multipart POST to the UPLOADAUDIO path. The
     * request holds a "file" part with the audio bytes, a "tags" text field and the token header.
     * The upload counts as a success only when the status is 200 and the body equals "true",
     * ignoring case. Only then is the local file deleted and the list reloaded, which also updates
     * the pending count.
     */
    public void uploadFile(String codeExam, String codeExamen) {

        String fileName = FileFunction.getFileByNumDemandeAndCodExam(Config.PATHAUDIO, codeExam, codeExamen);
        final String filePath = Config.PATHAUDIO + fileName;

        String url = clinique.getUrlCli(user) + REST.UPLOADAUDIO;

        showProgress();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The body is decoded with the charset named in the response headers.
                            String rawString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            Log.i("VOLLEY", rawString);

                            if (rawString.equalsIgnoreCase("true") && response.statusCode == 200) {

                                Alerte.getAlerte(ListCompteRenduActivity.this, true, "Dictée envoyée avec succès ");

                                // The file is deleted before the reload, so the recount in
                                // verifierEnvoiDictee no longer includes it.
                                FileFunction.deleteFile(filePath);
                                getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);
                                hideProgress();
                            } else {
                                Alerte.getAlerte(ListCompteRenduActivity.this, false, "Une erreur est survenue ! ");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The progress bar is hidden and the button re-enabled on every reply,
                        // success or not, so the user can retry.
                        hideProgress();
                        btnSync.setEnabled(true);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // On a network or HTTP error, the server's error body is shown and logged,
                        // and the file stays in the folder for a later tap.
                        Alerte.getAlerte(getApplicationContext(), false, VolleyFunction.getResponseBodyFromVolleyError(error));

                        Log.d("volleyerror", VolleyFunction.getResponseBodyFromVolleyError(error));

                        btnSync.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tags", "tagsDesc");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<String, DataPart>();

                // The "file" part carries the bytes read from filePath, under the name found for
                // the two codes.
                params.put("file", new DataPart(fileName, OtherFunction.convertAudioToByte(filePath)));

                return params;
            }
        };


        VolleyFunction.getRequestQueue(this).add(multipartRequest);
    }

    /**
     * A screen started with request code 1 that returns RESULT_OK triggers a reload with the
     * current filters. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getListCompteRendu(centreSelected, salleSelected, textdateDu.getText().toString(), textdateAu.getText().toString(), etatSelected);

        }
    }
}
