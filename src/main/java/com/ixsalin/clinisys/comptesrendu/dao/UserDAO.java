/*
 * Keeps the signed-in user in the user table of the app's single SQLite database. saveUser empties
 * the whole table and inserts the given user, with active forced to "true", inside one
 * transaction, so at most one row remains. getUserActive reads back the newest row whose active is
 * "true" and maps NULL columns to "" through CliniqueDAO.text. deleteUserByCodeCli removes only
 * the rows of one clinic, so getUserActive returns null afterwards only when the stored user
 * belonged to that clinic.
 */
package com.ixsalin.clinisys.comptesrendu.dao;

import static com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.clinisys.comptesrendu.model.User;

/**
 * Reads and writes the local user table, which holds at most the one signed-in user.
 */
public class UserDAO {

    private final DatabaseHandler databaseHandler;

    public UserDAO(Context context) {
        // Opens the same database name and version as CliniqueDAO, so both DAOs share one schema
        // and upgrade together.
        databaseHandler = new DatabaseHandler(context, CliniqueDAO.DATABASE_NAME, null, CliniqueDAO.DATABASE_VERSION);
    }

    /**
     * The stored user whose active is "true" (the latest saved), or null when there is none.
     */
    public User getUserActive() {
        User user = null;
        SQLiteDatabase db = databaseHandler.getReadableDatabase();
        // Sorting by id descending and taking one row means the highest id wins if several rows
        // are marked active.
        Cursor cursor = db.query("user", null, "active = ?", new String[]{"true"}, null, null, "id DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                user = new User();
                user.setUserName(text(cursor, "userName"));
                user.setPassWord(text(cursor, "passWord"));
                user.setCodeMed(text(cursor, "codeMed"));
                user.setCodeCli(text(cursor, "codeCli"));
                user.setStatu(text(cursor, "statu"));
                user.setActive(text(cursor, "active"));
                user.setIsInf(text(cursor, "isInf"));
                user.setIslocal(text(cursor, "islocal"));
                user.setDescription(text(cursor, "description"));
                user.setEtage(text(cursor, "etage"));
                user.setCodePin(text(cursor, "codePin"));
                user.setIsBlocked(text(cursor, "isBlocked"));
                user.setDateBlockage(text(cursor, "DateBlockage"));
                user.setToken(text(cursor, "token"));
            }
        } finally {
            cursor.close();
        }
        return user;
    }

    /**
     * Removes the stored users of this clinic (logout, or a session the server refused).
     */
    public void deleteUserByCodeCli(String codeCli) {
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        // This runs as a single delete statement with no explicit transaction, and the rows of
        // other clinics are kept.
        db.delete("user", "codeCli = ?", new String[]{codeCli});
    }

    /**
     * Stores the user as the one active user: the other stored users are removed first.
     */
    public void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put("userName", user.getUserName());
        values.put("passWord", user.getPassWord());
        values.put("codeMed", user.getCodeMed());
        values.put("codeCli", user.getCodeCli());
        values.put("statu", user.getStatu());
        // The model's value is ignored here, so the saved row is always the one getUserActive
        // finds.
        values.put("active", "true");
        values.put("isInf", user.getIsInf());
        values.put("islocal", user.getIslocal());
        values.put("description", user.getDescription());
        values.put("etage", user.getEtage());
        values.put("codePin", user.getCodePin());
        values.put("isBlocked", user.getIsBlocked());
        values.put("DateBlockage", user.getDateBlockage());
        values.put("token", user.getToken());

        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row before the insert keeps the table to one user. If anything
            // throws, endTransaction runs without setTransactionSuccessful and both steps roll
            // back, leaving the previous user stored.
            db.delete("user", null, null);
            db.insert("user", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
