/*
 * Stores fixed camera locations in the SQLite table "cameradb" through CameraOpenHelper and reads
 * them back as cursors. queryArea and queryById open the readable database and hand the open
 * cursor to the caller, who must close it. replaceAll swaps the whole table for new rows in one
 * transaction, closes the database and then sets "is_init_db_avbl" in the ".ld_config"
 * preferences. Because replaceAll and closeDatabase both close the connection, the next query
 * reopens it through the helper.
 */
package com.ixrivia.libredrive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrivia.libredrive.utils.Utils;

import java.util.AbstractMap;
import java.util.Iterator;

public final class CameraDatabase {

    private final CameraOpenHelper dbHelper;
    /**
     * Kept only for the preference write at the end of replaceAll.
     */
    private Context context;

    public CameraDatabase(Context context) {
        this.context = context;
        dbHelper = new CameraOpenHelper(context, "camera.sqlite", 2);
    }

    public final Cursor queryArea(double latitude, double longitude, int radius) {
        // bounds: min lat, min lon, max lat, max lon
        double[] bounds = Utils.getBounds(latitude, longitude, radius);
        // All four comparisons are strict, so a row lying exactly on a bound is not returned. The
        // doubles are written into the SQL text as Java prints them.
        String whereClause = "la" + "<" + bounds[2] + " AND " + "la" + ">" + bounds[0] + " AND " + "lo" + "<" + bounds[3] + " AND " + "lo" + ">" + bounds[1];
        String tableName = "cameradb";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, null, whereClause, null, null, null, null);
    }

    public final Cursor queryById(int id) {
        // The id is concatenated as an int, so the clause is always a plain number comparison. An
        // id with no row gives an empty cursor.
        String whereClause = "id = " + id;
        String tableName = "cameradb";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, null, whereClause, null, null, null, null);
    }

    public final void closeDatabase() {
        Log.i("S_DB", "closeDatabase");
        dbHelper.close();
    }

    public final void replaceAll(Iterable iterable) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // Every old row is removed before the inserts, so rows missing from the new data
        // disappear. An empty iterable leaves the table empty.
        db.delete("cameradb", null, null);
        for (Iterator iterator = iterable.iterator(); iterator.hasNext(); ) {
            AbstractMap map = (AbstractMap) iterator.next();
            ContentValues contentvalues = new ContentValues();
            // Every value is put as a string, and SQLite's column affinity stores numeric text in
            // the integer and float columns as numbers. The id is supplied here, so autoincrement
            // does not choose it.
            contentvalues.put("id", (String) map.get("id"));
            contentvalues.put("la", (String) map.get("la"));
            contentvalues.put("lo", (String) map.get("lo"));
            contentvalues.put("ve", (String) map.get("ve"));
            contentvalues.put("sp", (String) map.get("sp"));
            contentvalues.put("ty", (String) map.get("ty"));
            contentvalues.put("co", (String) map.get("co"));
            contentvalues.put("ne", (String) map.get("ne"));
            contentvalues.put("st", (String) map.get("st"));
            db.insert("cameradb", null, contentvalues);
        }

        // Without this mark, endTransaction would roll back the delete and all the inserts.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        context.getSharedPreferences(".ld_config", Context.MODE_PRIVATE).edit().putBoolean("is_init_db_avbl", true).apply();
    }

}
