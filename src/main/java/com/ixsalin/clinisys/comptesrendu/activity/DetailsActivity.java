/*
 * Screen showing the details of one report passed in its launch intent, plus that patient's
 * history fetched from the active user's clinic server. onCreate binds the views, reads the report
 * from the "CompteRendu" extra, loads the active user and their clinic from local storage, fills
 * the fields, and finally calls findHistoriquePatient. That method sends an authenticated GET
 * through the shared Volley queue, parses the JSON reply into a list, reverses it and shows it in
 * a RecyclerView. The PDF button forwards the same report to DocumentActivity and is hidden when
 * the report has no observation.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.adapter.DetailsExamenLaboRadioAdapter;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.DetailsExamenLaboRadio;
import com.ixsalin.clinisys.comptesrendu.model.Etat;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsActivity extends AppCompatActivity {

    String TAG = "DetailsActivityTG";

    View btnReturn, btnPdf;
    TextView txtDesc;
    CircleImageView imgPat;
    /**
     * edtDureeAttente and edtDureeattente differ only in letter case; each is bound to its own
     * view id and filled from its own getter, so keep them apart when renaming.
     */
    EditText edtCentre, edtExamen, edtDate, edtArrive, edtRensClin, edtEtat, edtSalle, edtEcritPar, edtDureeAttente, edtDureeensalle, edtDureeattente;
    LinearLayout linEcrit;

    CliniqueDAO cliniqueDAO;
    Clinique clinique = new Clinique();

    UserDAO userDAO;
    public User user = new User();

    /**
     * The empty instance is replaced in onCreate by the report deserialized from the intent extra.
     */
    public com.ixsalin.clinisys.comptesrendu.model.CompteRendu compteRendu = new com.ixsalin.clinisys.comptesrendu.model.CompteRendu();

    final Gson gson = new Gson();

    /**
     * Zero width and height collapse a row so it takes no space at all, unlike INVISIBLE, which
     * keeps the space.
     */
    LinearLayout.LayoutParams layoutParamsHide = new LinearLayout.LayoutParams(0, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        //Init
        btnPdf = findViewById(R.id.btnPdf);
        imgPat = findViewById(R.id.imgPat);
        txtDesc = findViewById(R.id.txtDesc);
        btnReturn = findViewById(R.id.btnReturn);

        edtCentre = findViewById(R.id.edtCentre);
        edtExamen = findViewById(R.id.edtExamen);
        edtDate = findViewById(R.id.edtDate);
        edtArrive = findViewById(R.id.edtArrive);
        edtRensClin = findViewById(R.id.edtRensClin);
        edtEtat = findViewById(R.id.edtEtat);
        edtSalle = findViewById(R.id.edtSalle);
        linEcrit = findViewById(R.id.linEcrit);
        edtEcritPar = findViewById(R.id.edtEcritPar);
        edtDureeAttente = findViewById(R.id.edtDureeAttente);
        edtDureeensalle = findViewById(R.id.edtDureeensalle);
        edtDureeattente = findViewById(R.id.edtDureeattente);

        Intent intent = getIntent();
        // Callers must put the report under the "CompteRendu" key; every later step reads from it
        // without a null check.
        compteRendu = (com.ixsalin.clinisys.comptesrendu.model.CompteRendu) intent.getSerializableExtra("CompteRendu");


        //Animation
        RotateAnimation r = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(500);
        r.setInterpolator(new LinearInterpolator());
        btnReturn.startAnimation(r);

        //DAO
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // An active user must exist here, and the order matters: the user's clinic code selects
        // the clinic, and both are later used to build the request URL and its token header.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        //Affichage des données
        String str = "<b>" + compteRendu.getPatient() + "</b> " + DateFunction.getAgeFromTimeStamp(compteRendu.getDatNai()) + "<br>";
        str += "NumDoss : <b>" + compteRendu.getNdossier() + "</b>";
        str += "<br> Identifiant : <b>" + compteRendu.getIdentifiant() + "</b>";

        txtDesc.setText(OtherFunction.fromHtml(str));
        imgPat.setImageResource(compteRendu.getIcon());

        edtCentre.setText(compteRendu.getCentre());
        edtSalle.setText(compteRendu.getSalle());
        edtExamen.setText(compteRendu.getDesignation());
        // Date and time are formatted separately and joined with " à ".
        edtDate.setText(DateFunction.getDate(compteRendu.getDate()) + " à " + DateFunction.getHeure(compteRendu.getHeure()));
        edtRensClin.setText(compteRendu.getRensClin());
        edtArrive.setText(DateFunction.getDateHeure(compteRendu.getArriveCentre()));
        edtDureeAttente.setText(compteRendu.getDureeAttente());
        edtDureeensalle.setText(compteRendu.getDureeensalle());
        edtDureeattente.setText(compteRendu.getDureeattente());

        // The stored state code is mapped to its display description.
        edtEtat.setText(Etat.getEtatByCode(compteRendu.getEtat()).getDescription());

        // A null or empty dictating doctor collapses the whole "written by" row instead of showing
        // an empty field.
        if(compteRendu.getMedecinDictee() != null && compteRendu.getMedecinDictee().length() != 0){
            edtEcritPar.setText(compteRendu.getMedecinDictee());
        }else{
            linEcrit.setLayoutParams(layoutParamsHide);
        }

        //Observation Null
        if(compteRendu.getObserv() == null || compteRendu.getObserv().length() == 0){
            btnPdf.setVisibility(View.INVISIBLE);
        }

        btnPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsActivity.this, DocumentActivity.class);
                // The same serializable report is passed on under the same key that
                // DocumentActivity reads.
                intent.putExtra("CompteRendu", compteRendu);
                startActivity(intent);
            }
        });

        // Runs last because the request URL and the header need the user and clinic loaded above;
        // the observation is sent as the desmem parameter.
        findHistoriquePatient(compteRendu.getNdossier(),compteRendu.getObserv());
    }

    /**
     * Builds the history URL and queues an asynchronous GET; the list view is filled only when the
     * reply arrives, and nothing is shown until then.
     */
    public void findHistoriquePatient(String numDoss, String desmem) {

        // numDoss and desmem are URL-encoded; a missing observation is sent empty.
        final String url = clinique.getUrlCli(user) + REST.FINDHISTORIQUEPATIENT + "numDoss=" + Uri.encode(numDoss) + "&desmem=" + Uri.encode(desmem == null ? "" : desmem);

        Log.d(TAG, url.toString());

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response.toString());

                        // The reply is read as a JSON array of history entries, using a TypeToken
                        // to keep the generic element type.
                        ArrayList<DetailsExamenLaboRadio> historique = gson.fromJson(response,
                                new TypeToken<List<DetailsExamenLaboRadio>>() {
                                }.getType());

                        // Reverses the server's order in place, so the last entry the server
                        // returns is displayed first.
                        Collections.reverse(historique);

                        // A new adapter and layout manager are attached on every successful reply,
                        // replacing whatever the list showed before.
                        RecyclerView RView = findViewById(R.id.rvCompteRendu);
                        DetailsExamenLaboRadioAdapter nca = new DetailsExamenLaboRadioAdapter(DetailsActivity.this, historique, DetailsActivity.this);


                        RView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        RView.setItemAnimator(new DefaultItemAnimator());
                        RView.setAdapter(nca);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The shared error handler gets the clinic and the user DAO; only when it returns
                // false does the generic alert appear.
                if (!VolleyFunction.onErrorMessage(DetailsActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(DetailsActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Every request carries the active user's token in the x-auth-token header.
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        RequestQueue requestQueue = VolleyFunction.getRequestQueue(DetailsActivity.this);
        requestQueue.add(strReq);

    }

    /**
     * Takes a View so it can serve as a layout click handler; the view itself is ignored.
     */
    public void finishActivity(View view) {

        finish();

    }
}
