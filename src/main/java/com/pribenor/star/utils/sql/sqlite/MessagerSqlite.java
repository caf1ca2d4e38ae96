/*
 * SQLiteOpenHelper for a database whose file name and version the caller passes. The first open on
 * a device without that file runs onCreate, which creates recordConnect with an autoincrement id.
 * A higher version only runs the empty onUpgrade.
 */
package com.pribenor.star.utils.sql.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database that holds the device records (table recordConnect). Each row is one
 * close, disconnect or alarm of the device, for the phone that was logged in.
 */
public class MessagerSqlite extends SQLiteOpenHelper {

    /**
     * Every column but _id is text, so time is stored as a string and ordering by it compares
     * strings.
     */
    private static final String CREATE_RECORD_CONNECT = "create table recordConnect ("
            + "_id integer primary key autoincrement, "
            + "phone text, "
            + "time text, "
            + "mac text, "
            + "name text, "
            + "content text, "
            + "state text)";

    public MessagerSqlite(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changing this SQL later leaves
        // an existing table as it was.
        db.execSQL(CREATE_RECORD_CONNECT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
