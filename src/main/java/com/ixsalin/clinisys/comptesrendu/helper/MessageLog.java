package com.ixsalin.clinisys.comptesrendu.helper;

import android.util.Log;

public class MessageLog {

    private static final String TAG = "MessageLog";

    /**
     * Logs a caught exception with the class and method that caught it; the caller passes
     * new Exception().getStackTrace(), whose first element is its own frame.
     */
    public static void CatchMessage(StackTraceElement[] stackTrace, Exception e) {
        String lieu = "?";
        if (stackTrace != null && stackTrace.length > 0) {
            lieu = stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName();
        }
        Log.e(TAG, lieu + " : " + (e == null ? "" : e.toString()), e);
    }
}
