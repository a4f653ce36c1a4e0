package com.ixsalin.clinisys.comptesrendu.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.comptesrendu.activity.LoginActivity;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;

import java.nio.charset.StandardCharsets;

public class VolleyFunction {

    private static RequestQueue requestQueue;

    /**
     * The app's one request queue, started on first use, so requests share its dispatcher threads
     * and a tag cancels the pending requests of earlier calls.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Handles the errors every request shares and returns true when it did: no connection or a
     * time-out gives an alert that the server cannot be reached; a 401 or 403 ends the session
     * (the clinic's user is deleted, the login screen opens with the "Clinique" extra and the
     * activity finishes). Any other error returns false so the caller shows its own alert.
     */
    public static boolean onErrorMessage(Activity activity, Context context, VolleyError error, Clinique clinique, UserDAO userDAO) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            Alerte.getAlerte(context, false, "Impossible de joindre le serveur, vérifiez votre connexion !");
            return true;
        }

        if (error != null && error.networkResponse != null
                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
            Alerte.getAlerte(context, false, "Session expirée, veuillez vous reconnecter !");
            userDAO.deleteUserByCodeCli(clinique.getCodCli());
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("Clinique", clinique);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }

        return false;
    }

    /**
     * The text of the error's response body, else the error's message, else ""; never null.
     */
    public static String getResponseBodyFromVolleyError(VolleyError error) {
        if (error == null) return "";
        if (error.networkResponse != null && error.networkResponse.data != null
                && error.networkResponse.data.length > 0) {
            return new String(error.networkResponse.data, StandardCharsets.UTF_8);
        }
        if (error.getMessage() != null) return error.getMessage();
        return "";
    }
}
