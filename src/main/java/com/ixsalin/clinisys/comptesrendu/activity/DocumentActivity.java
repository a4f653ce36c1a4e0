/*
 * Screen that renders one report's document as HTML in a WebView inside a pull-to-refresh layout.
 * onCreate reads the report from the "CompteRendu" extra, loads the active user and clinic,
 * configures the WebView, writes a patient header and calls getDocument. getDocument turns the
 * refresh spinner on and sends an authenticated GET built from the report's observation; the
 * returned HTML is loaded into the WebView, and the WebView client turns the spinner off when the
 * page finishes. On failure an inline error page is loaded instead, which ends the spinner through
 * the same callback.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.MessageLog;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class DocumentActivity extends AppCompatActivity {

    String TAG = "DocumentActivityTG";

    View btnReturn;
    TextView txtDesc;
    CircleImageView imgPat;
    /**
     * Null until download runs, so hideProgress has to cope with a missing dialog.
     */
    ProgressDialog progress;
    WebView wvDocument;

    CliniqueDAO cliniqueDAO;
    Clinique clinique = new Clinique();

    UserDAO userDAO;
    public User user = new User();

    /**
     * The empty instance is replaced in onCreate by the report from the intent extra.
     */
    com.ixsalin.clinisys.comptesrendu.model.CompteRendu compteRendu = new com.ixsalin.clinisys.comptesrendu.model.CompteRendu();

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        //Init
        imgPat = findViewById(R.id.imgPat);
        txtDesc = findViewById(R.id.txtDesc);
        btnReturn = findViewById(R.id.btnReturn);
        wvDocument = findViewById(R.id.wvDocument);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        Intent intent = getIntent();
        compteRendu = (com.ixsalin.clinisys.comptesrendu.model.CompteRendu) intent.getSerializableExtra("CompteRendu");


        //Animation
        RotateAnimation r = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(500);
        r.setInterpolator(new LinearInterpolator());
        btnReturn.startAnimation(r);

        //DAO
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();
        // The active user selects the clinic; both are needed before getDocument builds its URL
        // and header.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        //WebView
        paramWebView();

        //Affichage des données
        String str = "<b>" + compteRendu.getPatient() + "</b> " + DateFunction.getAgeFromTimeStamp(compteRendu.getDatNai()) + "<br>";
        str += "<small>NumDoss : <b>" + compteRendu.getNdossier() + "</b> Identifiant : <b>" + compteRendu.getIdentifiant() + "</b><br></small>";
        str += "<small>Examen : <b>" + compteRendu.getCentre() + "</b><br></small>";
        str += "<small>Med Presc. : <b>" + compteRendu.getMedPres() + "</b></small>";

        txtDesc.setText(OtherFunction.fromHtml(str));
        imgPat.setImageResource(compteRendu.getIcon());

        //Mise à jour de la page
        wvDocument.setWebViewClient(new WebViewClient(){
            // Fires for both the document and the error page, so the spinner stops whichever one
            // loads; any failure is only logged.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){
                    MessageLog.CatchMessage(new Exception().getStackTrace(), e);
                }

            }
        });

        // The pull must travel 300 pixels before a refresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        // Each pull simply re-requests the whole document.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocument();
            }
        });

        getDocument();
    }

    public void finishActivity(View view) {

        finish();

    }

    /**
     * Queues an asynchronous GET for the document; the spinner set here stays on until a page
     * finishes loading in the WebView.
     */
    public void getDocument() {

        swipeRefreshLayout.setRefreshing(true);

        // The report's observation is appended as is to the document endpoint.
        final String url = clinique.getUrlCli(user) + REST.DOCUMENT + compteRendu.getObserv();

        Log.d(TAG, url.toString());

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response.toString());

                        // The reply is rendered directly as an HTML string with an empty base URL.
                        wvDocument.loadDataWithBaseURL("", response, "text/html", "utf-8", "");

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Closes the download dialog if one is open before the error page replaces the
                // content.
                hideProgress();
                // Centred red error heading followed by an image taken from the app's assets.
                String offline = "<br><br><br><h1 style=\"text-align: center;color: #ff0000;\">Une erreur est survenue !</h1>\n" +
                        "<p><img style=\"display: block; margin-left: auto; margin-right: auto;\" src=\"file:///android_asset/pdfoff.png\" alt=\"PDF\" /></p>";

                wvDocument.loadDataWithBaseURL("", offline, "text/html", "utf-8", "");

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The active user's token is sent in the x-auth-token header, as for the history
                // request.
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        RequestQueue requestQueue = VolleyFunction.getRequestQueue(DocumentActivity.this);
        requestQueue.add(strReq);

    }

    /**
     * Shows an indeterminate spinner dialog; it stays up until hideProgress is called, which only
     * getDocument's error path does.
     */
    public void download(View view){

        progress = new ProgressDialog(this);
        progress.setMessage("Chargement en cours ...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

    }

    /**
     * Exceptions are swallowed, which covers the case where download never ran and the dialog is
     * still null.
     */
    public void hideProgress() {

        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks file access from page content, enables JavaScript, allows pinch zoom without
     * on-screen zoom buttons, and uses a wide viewport with overview mode so the page first opens
     * fitted to the screen width.
     */
    public void paramWebView(){

        wvDocument.getSettings().setAllowFileAccess(false);
        wvDocument.getSettings().setAllowFileAccessFromFileURLs(false);
        wvDocument.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvDocument.getSettings().setJavaScriptEnabled(true);
        wvDocument.getSettings().setBuiltInZoomControls(true);
        wvDocument.getSettings().setDisplayZoomControls(false);
        wvDocument.getSettings().setSupportZoom(true);
        wvDocument.getSettings().setUseWideViewPort(true);
        wvDocument.getSettings().setLoadWithOverviewMode(true);

    }
}
