package com.jalvolin.androiddownloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: table config, whose row 1 holds the privacy policy flag read by
 * Main.policy(), and table downloads, where DownloadDB keeps the entries.
 */
public class DBApp extends SQLiteOpenHelper {

    public DBApp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config (idconfig INTEGER PRIMARY KEY, policy TEXT)");
        db.execSQL("INSERT INTO config (idconfig, policy) VALUES (1, 'false')");
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT, destination TEXT, status INTEGER, length INTEGER, downloaded INTEGER, modified TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
