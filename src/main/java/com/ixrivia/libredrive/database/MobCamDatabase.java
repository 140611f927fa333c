/*
 * Same pattern as CameraDatabase, over the "mobcams" table in "ccmp.sqlite". Area and id queries
 * return open cursors for the caller to close, replaceAll swaps the full table in one transaction,
 * and clearAll empties it. Both write methods close the database afterwards, and neither writes a
 * preference flag.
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

public final class MobCamDatabase {

    private final MobCamOpenHelper dbHelper;

    public MobCamDatabase(Context context) {
        dbHelper = new MobCamOpenHelper(context, "ccmp.sqlite", 2);
    }

    public final Cursor queryArea(double latitude, double longitude, int radius) {
        // bounds: min lat, min lon, max lat, max lon
        double[] bounds = Utils.getBounds(latitude, longitude, radius);

        // The comparisons are strict, so rows exactly on a bound are excluded.
        String whereClause = "la" + "<" + bounds[2] + " AND " + "la" + ">" + bounds[0] + " AND " + "lo"
                + "<" + bounds[3] + " AND " + "lo" + ">" + bounds[1];
        String tableName = "mobcams";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, null, whereClause, null, null, null, null);
    }

    public final Cursor queryById(int id) {
        // The int is concatenated directly, so the clause is a numeric comparison. An unknown id
        // yields an empty cursor.
        String whereClause = "id = " + id;
        String tableName = "mobcams";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, null, whereClause, null, null, null, null);
    }

    public final void closeDatabase() {
        Log.i("M_DB", "closeDatabase");
        dbHelper.close();

    }

    public final void replaceAll(Iterable rows) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        // Old rows are removed inside the same transaction as the inserts. If rows is empty, the
        // table is left empty.
        db.delete("mobcams", null, null);

        for (Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
            AbstractMap row = (AbstractMap) iterator.next();
            ContentValues values = new ContentValues();

            // Values arrive as strings. Column affinity converts numeric text for the integer and
            // float columns, and the explicit id overrides autoincrement.
            values.put("id", (String) row.get("id"));
            values.put("la", (String) row.get("la"));
            values.put("lo", (String) row.get("lo"));
            values.put("ve", (String) row.get("ve"));
            values.put("sp", (String) row.get("sp"));
            values.put("ty", (String) row.get("ty"));
            values.put("co", (String) row.get("co"));
            values.put("ne", (String) row.get("ne"));
            values.put("st", (String) row.get("st"));

            db.insert("mobcams", null, values);
        }

        // This must come before endTransaction, otherwise the delete and the inserts are rolled
        // back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Runs without an explicit transaction, which is enough because one SQLite delete statement is
     * atomic. The database is closed afterwards, so the next query reopens it.
     */
    public final void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("mobcams", null, null);
        db.close();
    }

}
