/*
 * Runs a repeating check on the main thread. Each pass loads the active user and their clinic from
 * the local database, asks for today's report list, keeps the rows that have a state and a key,
 * and compares them by exam key with the snapshot in Config.compteRendusNotification. It posts one
 * notification for each row whose state differs, and the first answer only seeds the snapshot. The
 * loop repeats every INTERVALLE milliseconds while running is true, and stops with the service
 * when no active user or clinic is found.
 */
package com.ixsalin.clinisys.comptesrendu.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.model.Etat;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.param.Config;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polls the day's radio reports of the signed-in user and posts a notification for each report
 * whose state changed since the last look.
 */
public class MainServiceNotification extends Service {

    /**
     * The same id names the channel made in onCreate and the channel each notification is posted
     * to, so both must match.
     */
    public static final String CHANNEL_ID = "comptes_rendus";
    /**
     * Milliseconds between passes: one minute.
     */
    public static final long INTERVALLE = 60000;

    String TAG = "MainServiceNotifTG";
    final Gson gson = new Gson();

    Handler handler;
    RequestQueue requestQueue;
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    /**
     * Blocks a second start loop and tells poll whether to schedule the next pass.
     */
    boolean running = false;
    // The first look only records the reports.
    boolean premier = true;

    /**
     * verifier only queues the request, so the next pass is timed from when the request is queued,
     * not from when its answer arrives.
     */
    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            verifier();
            // Checked after verifier because verifier may call arreter, which clears running; the
            // pass is then not rescheduled.
            if (running) {
                handler.postDelayed(this, INTERVALLE);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler, so passes and Volley callbacks both run on the main thread and the
        // flags need no locking.
        handler = new Handler(Looper.getMainLooper());
        // A queue of the service's own, which onDestroy can stop without touching the app's shared
        // queue.
        requestQueue = Volley.newRequestQueue(this);
        userDAO = new UserDAO(getBaseContext());
        cliniqueDAO = new CliniqueDAO(getBaseContext());

        // Notification channels exist from Android 8 on; on older versions the channel id is not
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Comptes rendus", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ListCompteRenduActivity starts the service each time it is created: one poll only.
        if (!running) {
            running = true;
            // The first pass runs at once, inside onStartCommand.
            poll.run();
        }
        // After the system kills the service, START_STICKY lets it be recreated; onCreate then
        // runs again with running false and premier true, so the snapshot is seeded again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(poll);
        // Stops the queue's dispatcher threads.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clears the loop and the pending pass before stopSelf, whose onDestroy repeats the same
     * clean-up.
     */
    void arreter() {
        running = false;
        handler.removeCallbacks(poll);
        stopSelf();
    }

    /**
     * One look: asks today's radio reports with the same endpoint and filters as the list screen
     * in radio mode.
     */
    public void verifier() {
        // No active user means no session, so polling ends.
        final User user = userDAO.getUserActive();
        if (user == null) {
            arreter();
            return;
        }
        Clinique clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        if (clinique == null) {
            arreter();
            return;
        }

        // Today's date string is turned into timestamps for 00:00 and 23:59 to bound the query to
        // one day.
        String jour = DateFunction.getDateString(Calendar.getInstance());
        String paramURL = "&dateDebut=" + DateFunction.convertStringToTimestamp(jour + " 00:00")
                + "&dateFin=" + DateFunction.convertStringToTimestamp(jour + " 23:59");
        String URL;

        // A description of "Radiologue" contains "radio" and takes the unfiltered endpoint; any
        // other non-empty description also sends its doctor code.
        if (user.getDescription().toLowerCase().contains("admin") || user.getDescription().toLowerCase().contains("radio")) {
            URL = clinique.getUrlCli(user) + REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT + paramURL;
        } else {
            if (!user.getDescription().equalsIgnoreCase("")) {
                paramURL = paramURL + "&cdeMedPres=" + user.getCodeMed();
            }
            URL = clinique.getUrlCli(user) + REST.LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT_AND_CODMED + paramURL;
        }

        Log.d(TAG, URL);

        StringRequest strReq = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<CompteRendu> rows;
                try {
                    // A parse error only skips this pass: premier and the snapshot stay as they
                    // were.
                    rows = gson.fromJson(response, new TypeToken<List<CompteRendu>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                // Same rows as the list screen: a state and a key are needed.
                ArrayList<CompteRendu> vus = new ArrayList<>();
                // Rows with a null, empty or "pasEncore" state, or with no key, are dropped; the
                // key codes are copied onto each kept row so cle can read them.
                for (CompteRendu compteRendu : rows) {
                    if (compteRendu.getEtat() == null || compteRendu.getEtat().equalsIgnoreCase("")
                            || compteRendu.getEtat().equalsIgnoreCase("pasEncore") || compteRendu.getListCompteRenduAndPK() == null) {
                        continue;
                    }
                    compteRendu.setCodeExam(compteRendu.getListCompteRenduAndPK().getCodeExam());
                    compteRendu.setCodeExamen(compteRendu.getListCompteRenduAndPK().getCodeExamen());
                    vus.add(compteRendu);
                }

                // Rows missing from the snapshot are new and get no notification; rows that
                // disappeared are ignored.
                if (!premier) {
                    for (CompteRendu compteRendu : vus) {
                        CompteRendu ancien = chercher(Config.compteRendusNotification, cle(compteRendu));
                        if (ancien != null && !compteRendu.getEtat().equalsIgnoreCase(ancien.getEtat())) {
                            notifier(compteRendu);
                        }
                    }
                }
                // Set only after an answer parses, so a failed first pass does not count as the
                // seeding pass.
                premier = false;

                // The snapshot is replaced as a whole by this pass's rows.
                Config.compteRendusNotification.clear();
                Config.compteRendusNotification.addAll(vus);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the snapshot is kept and the next pass asks again.
                Log.d(TAG, "Erreur : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }
        };

        // A 30-second timeout with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Report key "codeExam-codeExamen": codeExam 12 and codeExamen 3 give "12-3".
     */
    static String cle(CompteRendu compteRendu) {
        return compteRendu.getCodeExam() + "-" + compteRendu.getCodeExamen();
    }

    /**
     * Linear search that returns the first row with the key, or null.
     */
    static CompteRendu chercher(ArrayList<CompteRendu> list, String cle) {
        for (CompteRendu compteRendu : list) {
            if (cle(compteRendu).equals(cle)) {
                return compteRendu;
            }
        }
        return null;
    }

    void notifier(CompteRendu compteRendu) {
        Intent intent = new Intent(this, ListCompteRenduActivity.class);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP reuses an open list
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same intent for every notification, so they all share one
        // PendingIntent; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Description of the new state code, shown in the notification text.
        String etat = Etat.getEtatByCode(compteRendu.getEtat()).getDescription();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.microphone)
                .setContentTitle(compteRendu.getPatient())
                .setContentText("Nouvel état : " + etat)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // One notification per report: a later change replaces it.
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(cle(compteRendu).hashCode(), builder.build());
    }
}
