/*
 * Opens a local SQLite database with a clinique table keyed by a text id and a user table with an
 * autoincrement id. Every other column is stored as text. When the stored version is lower,
 * onUpgrade drops both tables and recreates them with the same schema, so all earlier rows are
 * lost.
 */
package com.ixsalin.clinisys.comptesrendu.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Name, cursor factory and version pass straight to SQLiteOpenHelper, and a version above the
     * stored one triggers onUpgrade.
     */
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        String newTableQuery = "CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, isActive TEXT, urlCli TEXT, urlLocalCli TEXT)";
        db.execSQL(newTableQuery);

        String newTableQuery2 = "CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT , token TEXT )";
        db.execSQL(newTableQuery2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The drop must come first, because CREATE TABLE IF NOT EXISTS would otherwise keep the
        // old table and its columns.
        db.execSQL("DROP TABLE IF EXISTS clinique;");
        String newTableQuery = "CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, isActive TEXT, urlCli TEXT, urlLocalCli TEXT)";
        db.execSQL(newTableQuery);


        db.execSQL("DROP TABLE IF EXISTS user;");
        String newTableQuery2 = "CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT , token TEXT )";
        db.execSQL(newTableQuery2);

    }
}
