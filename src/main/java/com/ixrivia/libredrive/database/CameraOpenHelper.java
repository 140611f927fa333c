/*
 * Creates the "cameradb" table that CameraDatabase reads and writes, and rebuilds it from nothing
 * whenever the version passed by CameraDatabase differs from the one stored in the file.
 */
package com.ixrivia.libredrive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CameraOpenHelper extends SQLiteOpenHelper {

    public CameraOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("create table if not exists cameradb (");
        // la and lo are floats, so the range checks in queryArea compare numbers. The other
        // columns are integers, except st, which is text of up to 200 characters.
        stringbuilder.append("id").append(" integer primary key autoincrement, ");
        stringbuilder.append("la").append(" float, ");
        stringbuilder.append("lo").append(" float, ");
        stringbuilder.append("ve").append(" integer, ");
        stringbuilder.append("sp").append(" integer, ");
        stringbuilder.append("ty").append(" integer, ");
        stringbuilder.append("co").append(" integer, ");
        stringbuilder.append("ne").append(" integer, ");
        stringbuilder.append("st").append(" VARCHAR(200)");
        stringbuilder.append(");");
        sqlitedatabase.execSQL(stringbuilder.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
        // Any version change discards every row, so the table stays empty until the next
        // replaceAll fills it.
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS cameradb");
        onCreate(sqlitedatabase);
    }

}
