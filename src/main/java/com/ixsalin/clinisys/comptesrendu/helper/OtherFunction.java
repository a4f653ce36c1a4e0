package com.ixsalin.clinisys.comptesrendu.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.model.Clinique;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OtherFunction {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The bytes of the file (a recorded dictation to upload); empty when it cannot be read.
     */
    public static byte[] convertAudioToByte(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("OtherFunction", "Lecture impossible : " + path, e);
        }
        return out.toByteArray();
    }

    /**
     * For a failed save: handles what VolleyFunction.onErrorMessage handles, and besides shows the
     * message of the server's error body when there is one (its "message" field when the body is
     * a JSON object, else the body's text). Returns true when it showed something.
     */
    public static boolean onErrorMessage(Activity activity, Context context, VolleyError error, Clinique clinique, UserDAO userDAO) {
        if (VolleyFunction.onErrorMessage(activity, context, error, clinique, userDAO)) {
            return true;
        }
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return false;
        }

        String message = VolleyFunction.getResponseBodyFromVolleyError(error).trim();
        try {
            JsonElement json = JsonParser.parseString(message);
            if (json.isJsonObject()) {
                JsonElement champ = json.getAsJsonObject().get("message");
                message = (champ != null && champ.isJsonPrimitive()) ? champ.getAsString().trim() : "";
            } else if (json.isJsonPrimitive()) {
                message = json.getAsString().trim();
            }
        } catch (RuntimeException e) {
            // Not JSON: the body's text is the message.
        }

        if (message.length() == 0) {
            return false;
        }
        Alerte.getAlerte(context, false, message);
        return true;
    }
}
