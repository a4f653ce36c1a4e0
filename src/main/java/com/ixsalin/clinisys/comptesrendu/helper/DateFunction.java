package com.ixsalin.clinisys.comptesrendu.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers, one format throughout: a date is "dd/MM/yyyy", an hour "HH:mm", the server's full
 * date "dd/MM/yyyy HH:mm:ss". Times are in the device's time zone.
 */
public class DateFunction {

    public static final String FORMAT_DATE = "dd/MM/yyyy";
    public static final String FORMAT_HEURE = "HH:mm";
    public static final String FORMAT_DATE_HEURE = "dd/MM/yyyy HH:mm";
    public static final String FORMAT_SERVEUR = "dd/MM/yyyy HH:mm:ss";

    // SimpleDateFormat is not thread-safe, so each call builds its own.
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.FRANCE);
        sdf.setLenient(false);
        return sdf;
    }

    public static String getDateString(Calendar calendar) {
        return format(FORMAT_DATE).format(calendar.getTime());
    }

    /**
     * "dd/MM/yyyy" of a timestamp; null gives "".
     */
    public static String getDate(Long timestamp) {
        if (timestamp == null) return "";
        return format(FORMAT_DATE).format(new Date(timestamp));
    }

    public static String getDate_(long timestamp) {
        return format(FORMAT_DATE).format(new Date(timestamp));
    }

    /**
     * "HH:mm" of a timestamp; null gives "".
     */
    public static String getHeure(Long timestamp) {
        if (timestamp == null) return "";
        return format(FORMAT_HEURE).format(new Date(timestamp));
    }

    public static String getDateHeure(long timestamp) {
        return format(FORMAT_DATE_HEURE).format(new Date(timestamp));
    }

    /**
     * The day of a "dd/MM/yyyy" text at midnight; today at midnight when the text is empty or is
     * no date.
     */
    public static Calendar getDateCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null && date.trim().length() > 0) {
            try {
                calendar.setTime(format(FORMAT_DATE).parse(date.trim()));
            } catch (ParseException e) {
                calendar = Calendar.getInstance();
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The server's date text "dd/MM/yyyy HH:mm:ss" as a Calendar; now when the text is no such
     * date (e.g. before the server has answered).
     */
    public static Calendar getFullDateCalendar(String dateServeur) {
        Calendar calendar = Calendar.getInstance();
        if (dateServeur != null) {
            try {
                calendar.setTime(format(FORMAT_SERVEUR).parse(dateServeur.trim()));
            } catch (ParseException e) {
                calendar = Calendar.getInstance();
            }
        }
        return calendar;
    }

    /**
     * Epoch milliseconds of a "dd/MM/yyyy HH:mm" text, e.g. for the dateDebut and dateFin query
     * parameters; 0 when the text is no such date.
     */
    public static long convertStringToTimestamp(String dateHeure) {
        try {
            return format(FORMAT_DATE_HEURE).parse(dateHeure.trim()).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Today at the hour and minute of a "HH:mm" text, seconds cleared; now (seconds cleared) when
     * the text is no such hour.
     */
    public static Calendar getHeureCalendar(String heure) {
        Calendar calendar = Calendar.getInstance();
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(format(FORMAT_HEURE).parse(heure.trim()));
            calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        } catch (ParseException e) {
            // keeps the current hour
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * "dd/MM/yyyy" to "yyyy-MM-dd", e.g. "05/03/2024" gives "2024-03-05"; a text that is no such
     * date comes back unchanged.
     */
    public static String convertDateFormat(String date) {
        try {
            return format("yyyy-MM-dd").format(format(FORMAT_DATE).parse(date.trim()));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Now as "yyyyMMddHHmmss", used to keep recorded file names unique.
     */
    public static String getDateNowNum() {
        return format("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Whole days from a "dd/MM/yyyy" date to today, as text (CompteRendu.getIcon reads it with
     * Integer.valueOf); "" when the text is no date, which makes that parse fail.
     */
    public static String getAgeEnJours(String date) {
        try {
            Calendar debut = Calendar.getInstance();
            debut.setTime(format(FORMAT_DATE).parse(date.trim()));
            Calendar aujourdhui = getDateCalendar("");
            // Rounded, so a daylight-saving hour between the two midnights does not lose a day.
            long jours = Math.round((aujourdhui.getTimeInMillis() - debut.getTimeInMillis()) / 86400000.0);
            return String.valueOf(jours);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Age from a birth timestamp as shown after a patient's name: "45 ans", "1 an", and under a
     * year the months, e.g. "8 mois". null gives "".
     */
    public static String getAgeFromTimeStamp(Long dateNaissance) {
        if (dateNaissance == null) return "";

        Calendar naissance = Calendar.getInstance();
        naissance.setTimeInMillis(dateNaissance);
        Calendar maintenant = Calendar.getInstance();

        int mois = (maintenant.get(Calendar.YEAR) - naissance.get(Calendar.YEAR)) * 12
                + maintenant.get(Calendar.MONTH) - naissance.get(Calendar.MONTH);
        // The last month is not complete before the day of birth.
        if (maintenant.get(Calendar.DAY_OF_MONTH) < naissance.get(Calendar.DAY_OF_MONTH)) {
            mois--;
        }
        if (mois < 0) mois = 0;

        int ans = mois / 12;
        if (ans == 0) return mois + " mois";
        if (ans == 1) return "1 an";
        return ans + " ans";
    }
}
