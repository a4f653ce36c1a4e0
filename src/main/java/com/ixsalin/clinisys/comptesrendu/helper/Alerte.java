package com.ixsalin.clinisys.comptesrendu.helper;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

public class Alerte {

    /**
     * Shows the message as a Toast, marked "✔" for a success and "✖" for an error.
     */
    public static void getAlerte(Context context, boolean success, String message) {
        String text = (success ? "✔ " : "✖ ") + message;
        Toast.makeText(context, text, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * Vibrates for the given milliseconds (needs the VIBRATE permission); nothing when the device
     * has no vibrator.
     */
    @SuppressWarnings("deprecation")
    public static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
