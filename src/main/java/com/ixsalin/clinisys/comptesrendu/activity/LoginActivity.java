/*
 * Signs a user in to a clinic's server and opens the report list. At start-up, an active user
 * whose clinic is already stored skips the form entirely. On a tap, connexion checks the fields.
 * It then uses the clinic stored locally under that code, or first asks the central registry for
 * it over SOAP (getClinique, then parseClinique) and stores it. Both paths end in login, which
 * calls the clinic's REST login and saves the returned user as active. The button stays disabled
 * while a request is out and is enabled again on each failure shown here; success replaces this
 * screen with the list.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.VolleyFunction;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;
import com.ixsalin.clinisys.comptesrendu.model.User;
import com.ixsalin.clinisys.comptesrendu.param.Config;
import com.ixsalin.clinisys.comptesrendu.webservice.REST;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginActivity extends AppCompatActivity {

    String TAG = "LoginActivityTG";
    /**
     * One Gson instance, reused to read each login answer.
     */
    final Gson gson = new Gson();

    EditText edtCodeClinique, edtUserName, edtPassWord;
    Button btnConnexion;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAOs are built before the early return because both the start-up check and the later
        // sign-in steps use them.
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        // Already signed in: straight to the report list.
        User user = userDAO.getUserActive();
        // Both checks must pass: an active user whose clinic is missing from the local store still
        // sees the form.
        if (user != null && cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli()) != null) {
            openListCompteRendu();
            return;
        }

        setContentView(R.layout.activity_login);

        edtCodeClinique = findViewById(R.id.edtCodeClinique);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassWord = findViewById(R.id.edtPassWord);
        btnConnexion = findViewById(R.id.btnConnexion);

        // After a sign-out the clinic comes back as the "Clinique" extra.
        Clinique clinique = (Clinique) getIntent().getSerializableExtra("Clinique");
        // Only a clinic that has a code prefills the form; the user name and password are always
        // typed again.
        if (clinique != null && clinique.getCodCli() != null) {
            edtCodeClinique.setText(clinique.getCodCli());
        }

        btnConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connexion();
            }
        });
    }

    /**
     * The code and user name are trimmed, but the password is taken as typed, so leading or
     * trailing spaces stay part of it. An empty field stops here with an alert and leaves the
     * button enabled.
     */
    public void connexion() {
        String codeCli = edtCodeClinique.getText().toString().trim();
        String userName = edtUserName.getText().toString().trim();
        String passWord = edtPassWord.getText().toString();

        if (codeCli.length() == 0 || userName.length() == 0 || passWord.length() == 0) {
            Alerte.getAlerte(LoginActivity.this, false, "Veuillez remplir tous les champs !");
            return;
        }

        // Disabled before any request so a second tap cannot start a second sign-in; each failure
        // path below enables it again.
        btnConnexion.setEnabled(false);

        // A clinic already in the local store is used as it is; only an unknown code costs a
        // registry call.
        Clinique clinique = cliniqueDAO.getCliniqueByCodeCli(codeCli);
        if (clinique != null) {
            login(clinique, userName, passWord);
        } else {
            getClinique(codeCli, userName, passWord);
        }
    }

    /**
     * Asks the clinic registry (SOAP) for the clinic of this code, stores it, then signs in.
     */
    public void getClinique(final String codeCli, final String userName, final String passWord) {

        // The code is escaped before it goes inside codCli, so a code such as A&B is sent as
        // A&amp;B and the envelope stays well-formed.
        final String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.clinique/\">"
                + "<soapenv:Body><ws:getCliniqueByCode><codCli>" + escapeXml(codeCli) + "</codCli></ws:getCliniqueByCode></soapenv:Body></soapenv:Envelope>";

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.SERVEUR_CSYS_CORE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);

                // A well-formed answer without a return element holding a non-empty codCli counts
                // as not found, the same as the fault below.
                Clinique clinique = parseClinique(response);
                if (clinique == null) {
                    btnConnexion.setEnabled(true);
                    Alerte.getAlerte(LoginActivity.this, false, "Code clinique introuvable !");
                    return;
                }

                // Saved before signing in, so the next connexion with this code, or the next
                // start-up check, finds the clinic locally even if this sign-in fails.
                cliniqueDAO.saveClinique(clinique);
                login(clinique, userName, passWord);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnConnexion.setEnabled(true);

                // The registry answers an unknown code with a SOAP Fault (HTTP 500).
                if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                    Alerte.getAlerte(LoginActivity.this, false, "Code clinique introuvable !");
                    return;
                }

                // Any other failure is handed to VolleyFunction.onErrorMessage with a clinic that
                // holds only the typed code; the generic alert shows only when that call returns
                // false.
                Clinique clinique = new Clinique();
                clinique.setCodCli(codeCli);
                if (!VolleyFunction.onErrorMessage(LoginActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(LoginActivity.this, false, "Une erreur est survenue !");
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.getBytes(StandardCharsets.UTF_8);
            }

            // Volley's plain StringRequest decodes with ISO-8859-1 when the answer names no
            // charset. Here the default is UTF-8, and a charset Java does not know also falls back
            // to UTF-8.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // XML is UTF-8 unless the answer says otherwise.
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data, StandardCharsets.UTF_8);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // A 30 s timeout per attempt, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyFunction.getRequestQueue(this).add(strReq);
    }

    /**
     * Reads the clinic in the answer's &lt;return&gt; element; null when there is none.
     * Element names may carry a namespace prefix.
     */
    public static Clinique parseClinique(String xml) {
        // Walks the pull events once. The first return start tag opens a clinic, and later start
        // tags fill the fields they name through nextText, which also moves the parser to that
        // child's end tag. Tags with other names, and all tags before return, are ignored, and the
        // loop stops at the matching end tag. Example: ns2:return holding codCli C01 gives a
        // clinic with only codCli set.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));

            Clinique clinique = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if (name.equals("return")) {
                        clinique = new Clinique();
                    } else if (clinique != null) {
                        if (name.equals("idCli")) {
                            clinique.setIdCli(parser.nextText());
                        } else if (name.equals("nomCli")) {
                            clinique.setNomCli(parser.nextText());
                        } else if (name.equals("codCli")) {
                            clinique.setCodCli(parser.nextText());
                        } else if (name.equals("isActive")) {
                            clinique.setIsActive(parser.nextText());
                        } else if (name.equals("urlCli")) {
                            clinique.setUrlCli(parser.nextText());
                        } else if (name.equals("urlLocalCli")) {
                            clinique.setUrlLocalCli(parser.nextText());
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && clinique != null && localName(parser.getName()).equals("return")) {
                    break;
                }
                event = parser.next();
            }

            // No return element, or one without a non-empty codCli, yields null, which callers
            // report as an unknown code.
            if (clinique == null || clinique.getCodCli() == null || clinique.getCodCli().length() == 0) {
                return null;
            }
            return clinique;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops everything up to the first colon. With no colon, indexOf gives -1, so the whole name
     * is kept: ns2:return and return both give return.
     */
    static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The & must be replaced first; if it came later, it would turn the &lt; made by the second
     * step into &amp;lt;.
     */
    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Signs in on the clinic's server; the user that comes back (with its token) becomes the
     * active user.
     */
    public void login(final Clinique clinique, final String userName, final String passWord) {

        // The clinic URL is taken with a blank User. The name and password go into the query after
        // REST.LOGIN, form-encoded: a space becomes + and an & becomes %26, so neither can break
        // the query.
        String URL;
        try {
            URL = clinique.getUrlCli(new User()) + REST.LOGIN + "userName=" + URLEncoder.encode(userName, "UTF-8")
                    + "&passWord=" + URLEncoder.encode(passWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch only re-enables the button.
            btnConnexion.setEnabled(true);
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                User user = null;
                try {
                    // Gson returns null for an empty body and throws on text that is not JSON;
                    // both cases end in the generic alert below.
                    user = gson.fromJson(response, User.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (user == null) {
                    btnConnexion.setEnabled(true);
                    Alerte.getAlerte(LoginActivity.this, false, "Une erreur est survenue !");
                    return;
                }

                // Fields the server left empty are filled from what this screen knows: the clinic
                // code it used and the password that was typed.
                if (user.getCodeCli() == null || user.getCodeCli().length() == 0) {
                    user.setCodeCli(clinique.getCodCli());
                }
                if (user.getPassWord() == null || user.getPassWord().length() == 0) {
                    user.setPassWord(passWord);
                }
                // Stored as the string true; getUserActive reads this user back, here in onCreate
                // and in the other screens.
                user.setActive("true");

                userDAO.saveUser(user);

                openListCompteRendu();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnConnexion.setEnabled(true);

                // A 404 is read as wrong credentials; anything else goes through the shared
                // handler, as in getClinique.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    Alerte.getAlerte(LoginActivity.this, false, "Nom d'utilisateur ou mot de passe incorrect !");
                    return;
                }

                if (!VolleyFunction.onErrorMessage(LoginActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(LoginActivity.this, false, "Une erreur est survenue !");
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyFunction.getRequestQueue(this).add(strReq);
    }

    /**
     * finish() takes the login screen off the back stack, so Back from the list does not return
     * here.
     */
    void openListCompteRendu() {
        Intent intent = new Intent(LoginActivity.this, ListCompteRenduActivity.class);
        startActivity(intent);
        finish();
    }
}
