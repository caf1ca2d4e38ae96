/*
 * Keeps one SQLite handle to the local database named Protector, opened on first use from the
 * application context. It inserts and deletes rows in the recordConnect table, which logs
 * connection events with the phone, a timestamp, the Bluetooth device address and name, an
 * optional message and a state.
 */
package com.pribenor.star.utils.sql.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseApplication;
import com.pribenor.star.utils.bluetooth.BluetoothUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 数据库连接工具
 **/
public class DataBaseUtils {

    private SQLiteDatabase sqLiteDatabase;
    private static DataBaseUtils dataBaseUtils;

    /**
     * Values meant for the state column passed to addRecord.
     */
    public static final String STATE_ALARM = "alarm";
    public static final String STATE_CLOSE = "close";
    public static final String STATE_DISCONNECT = "disconnect";

    public static DataBaseUtils getInstance() {

        if (dataBaseUtils == null) {
            dataBaseUtils = new DataBaseUtils();
        }
        return dataBaseUtils;
    }

    /**
     * The database is opened once here and every later call reuses the handle, so
     * BaseApplication's context must be available at the first getInstance call.
     */
    private DataBaseUtils() {

        MessagerSqlite dbHelper = new MessagerSqlite(BaseApplication.getAppContext(), "Protector", 1);
        sqLiteDatabase = dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return sqLiteDatabase;
    }


    public void addRecord(String state) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("phone", Utils.getPhone());
        // The time is stored as second-precision text in the device's default time zone; this
        // field order makes text order match time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("time", format.format(new Date(System.currentTimeMillis())));
        contentValues.put("mac", BluetoothUtils.getMac());
        contentValues.put("name", BluetoothUtils.getName());
        contentValues.put("state", state);

        sqLiteDatabase.insert("recordConnect", null, contentValues);
    }

    /**
     * Builds the same row as addRecord(state), plus a content column holding msg.
     */
    public void addRecord(String msg, String state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone", Utils.getPhone());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("time", format.format(new Date(System.currentTimeMillis())));
        contentValues.put("mac", BluetoothUtils.getMac());
        contentValues.put("name", BluetoothUtils.getName());
        contentValues.put("content", msg);
        contentValues.put("state", state);

        sqLiteDatabase.insert("recordConnect",null,contentValues);
    }


    /**
     * All deletes run in one transaction and commit together. An empty list commits nothing, and
     * ids that match no row delete nothing.
     */
    public void deleteRecord(List<String> list) {
        sqLiteDatabase.beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            sqLiteDatabase.delete("recordConnect","_id = ?",new String[]{list.get(i)});
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }
}
