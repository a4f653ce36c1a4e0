package com.ixsalin.clinisys.comptesrendu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.clinisys.comptesrendu.model.Clinique;

/**
 * Reads and writes the local clinique table.
 */
public class CliniqueDAO {

    /**
     * The one database of the app, shared by every DAO; raising the version drops and rebuilds
     * the tables (see DatabaseHandler.onUpgrade).
     */
    public static final String DATABASE_NAME = "comptesrendu.db";
    public static final int DATABASE_VERSION = 1;

    private final DatabaseHandler databaseHandler;

    public CliniqueDAO(Context context) {
        databaseHandler = new DatabaseHandler(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The stored clinic with this code, or null when there is none.
     */
    public Clinique getCliniqueByCodeCli(String codeCli) {
        Clinique clinique = null;
        SQLiteDatabase db = databaseHandler.getReadableDatabase();
        Cursor cursor = db.query("clinique", null, "codCli = ?", new String[]{codeCli}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                clinique = new Clinique();
                clinique.setIdCli(text(cursor, "idCli"));
                clinique.setNomCli(text(cursor, "nomCli"));
                clinique.setCodCli(text(cursor, "codCli"));
                clinique.setIsActive(text(cursor, "isActive"));
                clinique.setUrlCli(text(cursor, "urlCli"));
                clinique.setUrlLocalCli(text(cursor, "urlLocalCli"));
            }
        } finally {
            cursor.close();
        }
        return clinique;
    }

    /**
     * Stores the clinic, replacing any stored clinic of the same code (or of the same id, the
     * table's key).
     */
    public void saveClinique(Clinique clinique) {
        ContentValues values = new ContentValues();
        values.put("idCli", clinique.getIdCli());
        values.put("nomCli", clinique.getNomCli());
        values.put("codCli", clinique.getCodCli());
        values.put("isActive", clinique.getIsActive());
        values.put("urlCli", clinique.getUrlCli());
        values.put("urlLocalCli", clinique.getUrlLocalCli());

        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("clinique", "codCli = ?", new String[]{clinique.getCodCli()});
            db.insertWithOnConflict("clinique", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The column's text, "" for a NULL, so the model keeps its "" default (UserDAO reads with it too).
     */
    static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
