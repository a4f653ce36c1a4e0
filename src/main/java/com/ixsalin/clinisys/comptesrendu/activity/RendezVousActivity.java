/*
 * Lets the user build and submit one appointment, using a slot handed over by
 * ListReservationActivity as the centre, room, date and hour extras. onCreate fills the centre
 * spinner from that activity's static lists. It then fires Volley GET requests for rooms, exams,
 * organisations and doctors, and each response replaces its backing list and rebinds its spinner.
 * The prescribing-doctor request starts only after the doctor list arrives. Exams picked one at a
 * time collect in examradSelected and show in rvExam. setbtnSave checks the form, copies it into a
 * VRdvAnd and POSTs it as JSON. Every request reads clinique and user, which onCreate loads from
 * the local DAOs.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.adapter.ExamenAdapter;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.SearchableSpinner;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.Examrad;
import com.ixsalin.clinisys.comptesrendu.model.Medecin;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.model.Societe;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.model.VRdvAnd;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every network call uses clinique and user to build its URL and token header. So these must be
 * loaded before any of the get… loaders run.
 */
public class RendezVousActivity extends AppCompatActivity {
    /**
     * Tag for every log line in this screen.
     */
    String TAG = "RendezVousActivityTG";
    final Gson gson = new Gson();
    /**
     * Reference date for the pickers and the default hour. onCreate replaces it with a clone of
     * ListReservationActivity.currentDate; if that clone throws, it stays at the time the activity
     * was built.
     */
    public Calendar calendar = Calendar.getInstance();
    EditText edtHeure, edtDate, edtPrenom, edtNom, edtDateNaiss, edtTelPort, edtTelFix, edtEmail, edtObjet;
    SearchableSpinner spinnerMedecin, spinnerMedecinPres, spinnerExam, spinnerOrganisme;
    Spinner spinnerCentre, spinnerSalle;
    Switch switchConfirme;
    RecyclerView rvExam;
    TimePickerDialog heurePickerDialog;
    DatePickerDialog datePickerDialog;
    /**
     * Backing lists for the searchable spinners. Each response replaces the whole list and puts a
     * blank placeholder at index 0.
     */
    ArrayList<Medecin> medecins = new ArrayList<>();
    ArrayList<Medecin> medecinsPres = new ArrayList<>();
    ArrayList<Societe> societes = new ArrayList<>();
    ArrayList<Examrad> examrads = new ArrayList<>();
    /**
     * Exams the user has picked so far. The rvExam adapter shows this list, and setbtnSave sends
     * it as the exam list of the appointment.
     */
    ArrayList<Examrad> examradSelected = new ArrayList<>();
    Clinique clinique = new Clinique();
    public User user = new User();
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    /**
     * Room and centre in use. They are seeded from the intent extras and then changed by the
     * spinner listeners. setbtnSave reads their codes when it builds the payload.
     */
    Salle salleSelected = new Salle();
    public ArrayList<Centre> centres = new ArrayList<>();
    public ArrayList<Salle> salles = new ArrayList<>();
Centre centreSelected ;
    /**
     * Appointment date and hour from the intent. An hour of 0 means no hour was given, so the text
     * field takes the time from calendar instead.
     */
    String date = "";
    int heure = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView must run before anything else here, because every later step reads or fills
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rendez_vous);
        setupView();
        // Both extras are cast without a null check, and centreSelected.getCodeCentre() is called
        // a few lines below. So the caller has to supply a Centre extra.
        centreSelected = (Centre) getIntent().getSerializableExtra("Centre");
        salleSelected = (Salle) getIntent().getSerializableExtra("Salle");
        date = getIntent().getExtras().getString("date");
        heure = getIntent().getExtras().getInt("heure");
        try {
            // Cloning keeps later changes to this screen's calendar, such as the 15-minute
            // duration built in setbtnSave, from leaking into the shared date of the list screen.
            calendar = (Calendar) ListReservationActivity.currentDate.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The active user and their clinic must be read here, before any loader below builds a URL
        // from them.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        // These copies must be filled before getSpinnerCentres, which builds its labels from
        // centres. The room list is replaced by the first room response anyway.
        centres.addAll(ListReservationActivity.centres);
        salles.addAll(ListReservationActivity.salles);
        getSpinnerCentres();
        getSpinnerSalles(centreSelected.getCodeCentre());
        getSpinnerExamens(centreSelected.getCodeCentre());
        edtDate.setText(date);
        // Example: an hour extra of 9 gives "09:00", while 0 falls back to the hour and minute of
        // calendar through DateFunction.getHeure.
        if (heure==0) {
            edtHeure.setText(DateFunction.getHeure(calendar.getTimeInMillis()));
        }else {
            edtHeure.setText(String.format("%02d", heure)+":00");
        }
        getSpinnerOrganisme();
        // Runs last because it reads the date and hour that were just written into the two text
        // fields.
        getSpinnerMedecin(edtDate.getText().toString(),edtHeure.getText().toString());


        // Changing centre reloads the rooms and exams for the new centre code. The picked exams
        // belong to the old centre's list, so they are cleared and the list view is rebound empty.
        spinnerCentre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.e(TAG, "spinnerCentre setOnItemSelectedListener");
                    // The centre adapter has exactly one label per entry of centres, so the
                    // spinner position maps straight to the list index.
                    centreSelected = centres.get(position);
                    getSpinnerSalles(centreSelected.getCodeCentre());
                    getSpinnerExamens(centreSelected.getCodeCentre());
                    examradSelected.clear();
                    rvExam.setAdapter(new ExamenAdapter(RendezVousActivity.this, examradSelected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerSalle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner position is used directly as an index into salles. This holds
                    // because the room adapter has one row per room; the blank row of a centre
                    // with no rooms leaves no room chosen.
                    salleSelected = salles.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resets to an empty room so that setbtnSave reads the code of a blank room
                    // rather than a stale one.
                    salleSelected = new Salle();

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Binds every view field to the layout. No listener or data is attached here.
     */
    public void setupView() {
        switchConfirme = findViewById(R.id.switchConfirme);
        spinnerOrganisme =findViewById(R.id.spinnerOrganisme);
        spinnerMedecin =findViewById(R.id.spinnerMedecin);
        spinnerMedecinPres =findViewById(R.id.spinnerMedecinPres);
        spinnerExam =findViewById(R.id.spinnerExam);
        spinnerCentre =findViewById(R.id.spinnerCentre);
        spinnerSalle =findViewById(R.id.spinnerSalle);

        edtDateNaiss =findViewById(R.id.edtDateNaiss);
        edtDate =findViewById(R.id.edtDate);
        edtHeure =findViewById(R.id.edtHeure);
        edtNom =findViewById(R.id.edtNom);
        edtPrenom =findViewById(R.id.edtPrenom);
        edtTelFix =findViewById(R.id.edtTelFix);
        edtTelPort =findViewById(R.id.edtTelPort);
        edtEmail =findViewById(R.id.edtEmail);
        edtObjet =findViewById(R.id.edtObjet);
        rvExam =findViewById(R.id.rvExam);

    }

    /**
     * Click handler for the open buttons next to each spinner. It picks the spinner by the id of
     * the button that was clicked.
     */
    public void openSpinner(View view) {
        // A synthetic ACTION_UP at (0,0) with time 0, reused for whichever searchable spinner is
        // chosen below.
        MotionEvent event = MotionEvent.obtain(
                0,
                0,
                MotionEvent.ACTION_UP,
                0f,
                0f,
                0
        );
        // The two plain Spinners open with performClick. The three SearchableSpinners are sent the
        // touch event instead. Any other view id does nothing.
        switch (view.getId()) {
            case R.id.btnOpenCentre:
                spinnerCentre.performClick();
                break;
            case R.id.btnOpenSalle:
                spinnerSalle.performClick();
                break;
            case R.id.btnOpenOrganisme:
                spinnerOrganisme.dispatchTouchEvent(event);
                break;
            case R.id.btnOpenMedecin:
                spinnerMedecin.dispatchTouchEvent(event);
                break;
            case R.id.btnOpenMedecinPres:
                spinnerMedecinPres.dispatchTouchEvent(event);
                break;
        }
    }

    /**
     * Opens a 24-hour time picker that starts at the hour of calendar, with the minute set to 0.
     */
    public void setupHeure(View viewClicked) {
        heurePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
                // Formats both parts to two digits, so 9 h 5 becomes "09:05". getSpinnerMedecin
                // appends ":00" to this text and sends it to the server.
                String text = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                edtHeure.setText(text);
                // A new hour can change which doctors are free, so the doctor list is fetched
                // again. The doctor picked before is dropped when the adapter is replaced.
                getSpinnerMedecin(edtDate.getText().toString(),edtHeure.getText().toString());

            }
        }, calendar.get(Calendar.HOUR_OF_DAY), 0, true);
        heurePickerDialog.setThemeDark(false);
        heurePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        heurePickerDialog.setTitle("Choisir Heure");
        heurePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * One date picker serves both the appointment date and the birth date. The id of the clicked
     * view, kept final for the callback, decides which field gets the result.
     */
    public void setupDate(final View viewClicked) {

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // A fresh Calendar keeps the current time of day. Only year, month and day are
                // set, and getDate_ formats just the date part.
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);
                String date = DateFunction.getDate_(c.getTimeInMillis());

                // Only an appointment date reloads the doctor list, because availability depends
                // on that date and not on the birth date.
                switch (viewClicked.getId()) {
                    case R.id.btnDate:
                    case R.id.edtDate:
                        edtDate.setText(date);
                        getSpinnerMedecin(edtDate.getText().toString(),edtHeure.getText().toString());
                        break;
                    case R.id.btnDateNaiss:
                    case R.id.edtDateNaiss:
                        edtDateNaiss.setText(date);
                        break;
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        // Only the appointment date is limited to no earlier than calendar. Birth dates can go
        // back without limit.
        if (viewClicked.getId() == R.id.edtDate || viewClicked.getId() == R.id.btnDate) {
            datePickerDialog.setMinDate(calendar);
        }
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * The back key goes through the same confirmation as the close button, so the form is never
     * dropped without asking.
     */
    @Override
    public void onBackPressed() {
        finishActivity(null);
    }

    public void finishActivity(View view) {
        // autoDismiss(false) means the dialog stays open unless each callback dismisses it. That
        // is why both callbacks call dismiss explicitly.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("Confirmation")
                .content("Voulez-vous quitter ?")
                .positiveText("OK")
                .negativeText("Annuler")
                .autoDismiss(false)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        // Finishing leaves no result code set, unlike a successful save.
                        finish();
                        dialog.dismiss();
                    }
                })
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();


    }

    /**
     * Save button handler. It reads the picked doctors, checks the form in a fixed order and only
     * then builds and sends the appointment.
     */
    public void setbtnSave(View view) {
        String codMedecin = "";
        String nomMedecin = "";
        // The spinner position indexes the backing list. If the lookup throws, the code stays ""
        // and the doctor check below stops the save.
        try {
            codMedecin = medecins.get(spinnerMedecin.getSelectedItemPosition()).getCodMed();
            nomMedecin = medecins.get(spinnerMedecin.getSelectedItemPosition()).getNomMed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The prescribing doctor is optional. A failed lookup leaves it as "" and the save goes
        // on.
        String codMedecinPres = "";
        try {
            codMedecinPres = medecinsPres.get(spinnerMedecinPres.getSelectedItemPosition()).getCodMed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first failed rule is reported, in this order: at least one exam, then a doctor,
        // then last name, then first name. Phone, email, organisation and birth date are not
        // checked.
        if (examradSelected.size() == 0) {
            Alerte.getAlerte(this, false, "Veuillez choisir au moins un examen !");
        } else if (codMedecin.length() == 0) {
            Alerte.getAlerte(this, false, "Veuillez choisir un médecin !");
        } else if (edtNom.getText().toString().length() == 0) {
            Alerte.getAlerte(this, false, "Veuillez saisir votre nom !");
        } else if (edtPrenom.getText().toString().length() == 0) {
            Alerte.getAlerte(this, false, "Veuillez saisir votre prénom !");
        } else {
            VRdvAnd vRdvAnd = new VRdvAnd();
            vRdvAnd.setPrenom(edtPrenom.getText().toString());
            vRdvAnd.setNom(edtNom.getText().toString());
            vRdvAnd.setCodeMed(codMedecin);
            vRdvAnd.setNomMed(nomMedecin);
            vRdvAnd.setCodMedPres(codMedecinPres);
            // The birth date text is parsed back with DateFunction.getDateCalendar and sent as
            // epoch milliseconds.
            vRdvAnd.setDatenais(DateFunction.getDateCalendar(edtDateNaiss.getText().toString()).getTimeInMillis());
            vRdvAnd.setRegime("");

            try {
                // A failed organisation lookup sends an empty organisation number instead of
                // stopping the save.
                vRdvAnd.setNumSoc(societes.get(spinnerOrganisme.getSelectedItemPosition()).getNumSoc());
            } catch (Exception e) {
                vRdvAnd.setNumSoc("");
            }

            // The duration is sent as a point in time rather than a length. It is 00:15:00.000 on
            // the date of calendar, so the time-of-day part encodes 15 minutes.
            Calendar duree = (Calendar) calendar.clone();
            duree.set(Calendar.HOUR_OF_DAY, 0);
            duree.set(Calendar.MINUTE, 15);
            duree.set(Calendar.SECOND, 0);
            duree.set(Calendar.MILLISECOND, 0);
            vRdvAnd.setDuree(duree.getTimeInMillis());

            vRdvAnd.setCodeCentre(centreSelected.getCodeCentre());
            vRdvAnd.setCodeSalle(salleSelected.getCodeSalle());
            vRdvAnd.setConfirme(switchConfirme.isChecked());
            // Date and hour go as two separate millisecond values, each parsed back from the text
            // fields. Both DateFunction parsers have to accept the formats the pickers write.
            vRdvAnd.setDateRDV(DateFunction.getDateCalendar(edtDate.getText().toString()).getTimeInMillis());
            vRdvAnd.setHeureRDV(DateFunction.getHeureCalendar(edtHeure.getText().toString()).getTimeInMillis());
            // The list is handed over as it is, so it is serialized with whatever exams are in it
            // when ajouterRendezVous runs gson.toJson.
            vRdvAnd.setExamList(examradSelected);
            vRdvAnd.setObjet(edtObjet.getText().toString());
            vRdvAnd.setTelFixe(edtTelFix.getText().toString());
            vRdvAnd.setTelPort(edtTelPort.getText().toString());
            vRdvAnd.setEmail(edtEmail.getText().toString());
            vRdvAnd.setUserCre(user.getUserName());
            // This value replaces the empty regime set earlier, so it is the one that goes into
            // the JSON.
            vRdvAnd.setRegime("Rdv Sans Admission");

            Log.e("VRAND", vRdvAnd.toString());
            // Validation and the request are separate: the network call and its result handling
            // live in ajouterRendezVous.
            ajouterRendezVous(vRdvAnd);

        }
    }


    /**
     * Loads the organisations with a GET and binds their names to the searchable spinner. Position
     * 0 is a blank Societe.
     */
    public void getSpinnerOrganisme() {
        spinnerOrganisme.setTitle("Choisir Organisme : ");
        spinnerOrganisme.setPositiveButton("Fermer");
        spinnerOrganisme.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Labels are collected in a final local list so the response callback can fill it.
        final ArrayList<String> listOrganisme = new ArrayList<>();
        // The list is cleared at once, but the callback then replaces it with the parsed response.
        // Until the reply arrives, setbtnSave finds no organisation and sends an empty number.
        societes.clear();

        String url = clinique.getUrlCli(user) + REST.SOCIETES;
        Log.d(TAG, url.toString());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                Type type = new TypeToken<List<Societe>>() {
                }.getType();
                // Gson builds a brand-new list from the JSON array, so the field points to a new
                // object after each response.
                societes = gson.fromJson(response, type);
                // A blank Societe goes first so the spinner can show no organisation.
                societes.add(0, new Societe());

                // Only entries with a non-null name get a label.
                for (int i = 0; i < societes.size(); i++) {
                    if (societes.get(i).getDesSoc() != null) {
                        listOrganisme.add(societes.get(i).getDesSoc());
                    }
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, listOrganisme);
                spinnerOrganisme.setAdapter(dataAdapter);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyFunction.onErrorMessage handles errors it recognises. When it returns
                // false, a generic error alert is shown instead.
                if (!VolleyFunction.onErrorMessage(RendezVousActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(RendezVousActivity.this, false, "Une erreur est survenue !");

                }
            }
        }) {
            // Every request in this screen sends the user's token in the x-auth-token header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        // Requests go through the shared queue from VolleyFunction. Responses come back on the
        // main thread, so the callbacks can touch views.
        RequestQueue queue = VolleyFunction.getRequestQueue(this);
        queue.add(strReq);

    }

    /**
     * Loads the doctors for a date and an hour, given as the texts of the two fields, and binds
     * their names. On success it chains to the prescribing-doctor load.
     */
    public void getSpinnerMedecin(String date, String heure) {
        spinnerMedecin.setTitle("Choisir Médecin : ");
        spinnerMedecin.setPositiveButton("Fermer");
        spinnerMedecin.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // The adapter labels are built fresh on each call, so an earlier call's names are never
        // mixed in.
        final ArrayList<String> listMedecin = new ArrayList<>();
        medecins.clear();
        String toAdd = "";
        // Two forms of the same hour. With date "01/02/2024"-style text and hour "09:30", heuredb
        // is "2000-01-01 09:30:00". heurecalend is the date rewritten by convertDateFormat,
        // followed by " 09:30:00".
        String heuredb = "2000-01-01 " + heure +":00";
        String heurecalend = DateFunction.convertDateFormat(date) + " " + heure+":00";

        // For the two clinic codes CEJ05 and CER05, the query part stays empty, so the request
        // below goes to a different endpoint with no date or hour filter.
        if (clinique.getCodCli().equalsIgnoreCase("CEJ05") || clinique.getCodCli().equalsIgnoreCase("CER05")) {
            toAdd = "";
        } else {
            toAdd = toAdd + "?date=" + date ;
        }


        // A non-empty query ("?date=…", longer than 1 character) selects the availability endpoint
        // with date, heure and heure1. Its spaces are encoded as %20. Otherwise the plain doctor
        // list endpoint is used unchanged.
        String url = toAdd.length() > 1 ? (clinique.getUrlCli(user) + REST.DISPO_MEDECIN_RADIO + toAdd + "&heure=" + heuredb + "&heure1=" + heurecalend).replace(" ", "%20") : clinique.getUrlCli(user) + REST.MEDECINS_RADDIO_type_centre;
        Log.d(TAG, url.toString());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                Type type = new TypeToken<List<Medecin>>() {
                }.getType();
                // Replaces the list that was cleared above. A blank Medecin is then put at index 0
                // so that no doctor is selected at first.
                medecins = gson.fromJson(response, type);
                medecins.add(0, new Medecin());
                for (int i = 0; i < medecins.size(); i++) {
                    if (medecins.get(i).getNomMed() != null) {
                        listMedecin.add(medecins.get(i).getNomMed());
                    }
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, listMedecin);
                // Binding a new adapter drops any earlier choice, so after a date or hour change
                // the user has to pick the doctor again.
                spinnerMedecin.setAdapter(dataAdapter);
                // The prescribing doctors are fetched only after this reply, so the two requests
                // run one after the other, never side by side.
                getSpinnerMedecinPres();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(RendezVousActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(RendezVousActivity.this, false, "Une erreur est survenue !");

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        RequestQueue queue = VolleyFunction.getRequestQueue(this);
        queue.add(strReq);

    }

    /**
     * Loads the prescribing doctors and binds their names to the spinner once they have arrived.
     */
    public void getSpinnerMedecinPres() {
        // The list is cleared first so that a save made before the reply arrives finds no
        // prescriber and sends an empty code.
        medecinsPres.clear();
        spinnerMedecinPres.setTitle("Choisir Médecin Prescripteur : ");
        spinnerMedecinPres.setPositiveButton("Fermer");
        spinnerMedecinPres.setBackgroundColor(Color.parseColor("#FFFFFF"));
        final ArrayList<String> listMedecin = new ArrayList<>();

        // Unlike the doctor list, this URL takes no date or hour, so every reload fetches the same
        // list.
        String url = clinique.getUrlCli(user) + REST.MEDECINS_PRES;
        Log.d(TAG, url.toString());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                Type type = new TypeToken<List<Medecin>>() {
                }.getType();
                // As with the other loaders, the parsed list replaces the field and gets a blank
                // Medecin at index 0.
                medecinsPres = gson.fromJson(response, type);
                Log.d("aaaaaaaa", medecinsPres.toString());
                medecinsPres.add(0, new Medecin());

                for (int i = 0; i < medecinsPres.size(); i++) {
                    if (medecinsPres.get(i).getNomMed() != null) {
                        listMedecin.add(medecinsPres.get(i).getNomMed());
                    }
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, listMedecin);
                spinnerMedecinPres.setAdapter(dataAdapter);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(RendezVousActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(RendezVousActivity.this, false, "Une erreur est survenue !");

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        RequestQueue queue = VolleyFunction.getRequestQueue(this);
        queue.add(strReq);
    }

    /**
     * Builds the centre spinner from the centres already copied in, with no request. It then
     * selects the entry whose code matches centreSelected.
     */
    public void getSpinnerCentres() {
        spinnerCentre.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ArrayList<String> listCentres = new ArrayList<>();
        // An empty name still gets a blank label, which keeps one label per centre so spinner
        // positions stay equal to list indexes.
        for (int i = 0; i < centres.size(); i++) {
            if (centres.get(i).getDesignCentre().length() > 0) {
                listCentres.add(centres.get(i).getDesignCentre());
            } else {
                listCentres.add("");
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, listCentres);
        spinnerCentre.setAdapter(dataAdapter);
        // The code match ignores case. If several centres match, the last one wins, and if none
        // matches the spinner keeps its default position.
        for (int i = 0; i < centres.size(); i++) {
            if (centres.get(i).getCodeCentre().equalsIgnoreCase(centreSelected.getCodeCentre())) {
                spinnerCentre.setSelection(i);
            }
        }
    }

    /**
     * Loads the rooms of one centre with a GET, rebuilds the room spinner and selects the room
     * whose code matches salleSelected.
     */
    public void getSpinnerSalles(String codeCentre) {

        spinnerSalle.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The centre code is added straight after the endpoint path as codeCentre=…, so
        // REST.FIND_SALLE_BY_CODECENTRE has to end where that parameter can begin.
        String url = clinique.getUrlCli(user) + REST.FIND_SALLE_BY_CODECENTRE + "codeCentre=" + codeCentre;
        Log.d(TAG, url.toString());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                Type type = new TypeToken<List<Salle>>() {
                }.getType();
                // The response replaces salles entirely, so the room listener always indexes the
                // rooms of the centre that was loaded last.
                salles = gson.fromJson(response, type);

                ArrayList<String> lesSalles = new ArrayList<>();

                for (int i = 0; i < salles.size(); i++) {
                    if (salles.get(i).getDesignation().length() > 0) {
                        lesSalles.add(salles.get(i).getDesignation());
                    } else {
                        lesSalles.add("");
                    }
                }
                // When the centre has no rooms, a single blank row keeps the spinner from being
                // empty. The existing note on the room listener covers what selecting it does.
                if (lesSalles.size() == 0) {
                    lesSalles.add("");
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, lesSalles);
                spinnerSalle.setAdapter(dataAdapter);
                // Keeps the room that came in the intent if it is in the new list. After a centre
                // change, the earlier room is kept only if its code shows up again.
                for (int i = 0; i < salles.size(); i++) {
                    if (salles.get(i).getCodeSalle().equalsIgnoreCase(salleSelected.getCodeSalle())) {
                        spinnerSalle.setSelection(i);

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(RendezVousActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(RendezVousActivity.this, false, "Une erreur est survenue !");

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        RequestQueue queue = VolleyFunction.getRequestQueue(this);
        queue.add(strReq);

    }


    /**
     * Loads the exams for a centre with a GET, sorts them by designation and binds them. It also
     * installs the listener that adds each picked exam to examradSelected.
     */
    public void getSpinnerExamens(String codeCentre) {
        final ArrayList<String> listExam = new ArrayList<>();
        examrads.clear();
        String url = "";

        // Centre code "5" uses REST.EXAMIRMS and "4" uses REST.EXAMEXPLORATIONS. Any other code
        // filters by nature, passing the centre code as the nature value.
        if (codeCentre.equalsIgnoreCase("5"))
            url = clinique.getUrlCli(user) + REST.EXAMIRMS;
        else if (codeCentre.equalsIgnoreCase("4"))
            url = clinique.getUrlCli(user) + REST.EXAMEXPLORATIONS;
        else
            url = clinique.getUrlCli(user) + REST.FILTER_BY_NATURE + "nature=" + codeCentre;


        Log.d(TAG, url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);

                Type type = new TypeToken<List<Examrad>>() {
                }.getType();
                // The parsed list replaces the field, so examrads and the spinner rows always come
                // from the same response.
                examrads = gson.fromJson(response, type);
                // The sort has to run before the blank entry is added, so that the placeholder
                // stays at index 0. It also needs a non-null designation on every exam.
                Collections.sort(examrads, new Comparator<Examrad>() {
                    @Override
                    public int compare(Examrad lhs, Examrad rhs) {
                        return lhs.getDesexam().compareTo(rhs.getDesexam());
                    }
                });
                // Keeps spinner positions equal to list indexes. Position 0 is the blank row that
                // the listener ignores.
                examrads.add(0, new Examrad());

                // Each real row shows as "code | designation". An entry with an empty code gets a
                // blank label instead.
                for (int i = 0; i < examrads.size(); i++) {
                    if (examrads.get(i).getCodexam().length() > 0) {
                        listExam.add(examrads.get(i).getCodexam() + " | " + examrads.get(i).getDesexam());
                    } else {
                        listExam.add("");
                    }
                }

                // Only reachable if the list has no entries at all, since the placeholder normally
                // adds one row.
                if (listExam.size() == 0) {
                    listExam.add("");
                }

                spinnerExam.setTitle("Chosir Examen :");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, listExam);
                spinnerExam.setAdapter(dataAdapter);
                // The listener is installed again on every response, so it always reads the
                // examrads of the latest load.
                spinnerExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 0 is the placeholder. Setting the selection back to 0 below
                        // also lands here and does nothing.
                        if (position > 0) {
                            try {
                                // Duplicates are found by exam code, ignoring case. A repeat pick
                                // shows an alert and leaves the list as it was.
                                boolean exists = findIfExists(examradSelected, examrads.get(position).getCodexam());
                                if (!exists) {
                                    examradSelected.add(examrads.get(position));
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                    rvExam.setLayoutManager(layoutManager);
                                    rvExam.setItemAnimator(new DefaultItemAnimator());
                                    // The divider is added only once. Without this check, every
                                    // added exam would stack one more divider on the list.
                                    if (rvExam.getItemDecorationCount() == 0)
                                        rvExam.addItemDecoration(new DividerItemDecoration(RendezVousActivity.this, DividerItemDecoration.VERTICAL));
                                    // A new adapter over the same list redraws the whole selection
                                    // after each addition.
                                    rvExam.setAdapter(new ExamenAdapter(RendezVousActivity.this, examradSelected));
                                    // Going back to the placeholder lets the user pick the same
                                    // row again and have the listener fire.
                                    spinnerExam.setSelection(0);

                                } else {
                                    // Resets before the alert so the spinner doesn't stay on the
                                    // rejected exam.
                                    spinnerExam.setSelection(0);
                                    Alerte.getAlerte(RendezVousActivity.this, false, "Ce code existe déja !");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is bound to the empty label list, so no exam can be
                // picked until a new centre is chosen. No alert is shown here.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RendezVousActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, listExam);
                spinnerExam.setAdapter(dataAdapter);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        RequestQueue queue = VolleyFunction.getRequestQueue(this);
        queue.add(strReq);


    }

    /**
     * Linear scan that compares exam codes without regard to case. An empty list gives false, and
     * every entry needs a non-null code.
     */
    public Boolean findIfExists(ArrayList<Examrad> examrads, String code) {
        for (int i = 0; i < examrads.size(); i++) {
            if (examrads.get(i).getCodexam().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * POSTs the appointment as JSON. On success it shows a confirmation, returns RESULT_OK to the
     * caller and closes.
     */
    public void ajouterRendezVous(VRdvAnd vRdvAnd) {
        // The body is serialized once, here, and getBody sends these UTF-8 bytes on every send
        // attempt.
        final String requestBody = gson.toJson(vRdvAnd);
        Log.d(TAG, requestBody);
        // The same clinic base URL as the GET loaders, with the appointment collection path added.
        String url = clinique.getUrlCli(user) + REST.VRDVANDS;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Alerte.getAlerte(RendezVousActivity.this, true, "Enregistrement effectué avec succès ");
                setResult(RESULT_OK);
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // POST errors go to OtherFunction.onErrorMessage rather than VolleyFunction. As
                // elsewhere, a false result means a generic alert is shown.
                if (!OtherFunction.onErrorMessage(RendezVousActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(RendezVousActivity.this, false, "Une erreur est survenue !");
                }

            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // The body of the server's reply is ignored. The success value is just the HTTP status
            // code as text, for example "201", and that is what onResponse logs.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    // If the response is null, the text stays "" and the request is still reported
                    // as a success.
                    responseString = String.valueOf(response.statusCode);
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        // No cache entry is kept for this POST, so each save really reaches the server.
        stringRequest.setShouldCache(false);
        // A timeout of 0 with 0 retries and the default backoff means the request goes out once. A
        // slow or failed attempt is never resent, so it cannot create a second appointment.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The policy has to be set before the request is added to the queue, because the queue
        // starts working on the request as soon as it is added.
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyFunction.getRequestQueue(this);
        requestQueue.add(stringRequest);


    }

}
