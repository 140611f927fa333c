/*
 * Creates the "mobcams" table with the same nine columns as the camera table, and drops and
 * recreates it on any version change.
 */
package com.ixrivia.libredrive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MobCamOpenHelper extends SQLiteOpenHelper {

    public MobCamOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {

        StringBuilder sql = new StringBuilder();

        // There is no "if not exists" here. onCreate runs only for a new file or right after
        // onUpgrade has dropped the table, so the table is absent both times.
        sql.append("create table mobcams (");
        sql.append("id").append(" integer primary key autoincrement, ");
        sql.append("la").append(" float, ");
        sql.append("lo").append(" float, ");
        sql.append("ve").append(" integer, ");
        sql.append("sp").append(" integer, ");
        sql.append("ty").append(" integer, ");
        sql.append("co").append(" integer, ");
        sql.append("ne").append(" integer, ");
        sql.append("st").append(" VARCHAR(200)");
        sql.append(");");

        sqLiteDatabase.execSQL(sql.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // All rows are lost here. The table stays empty until MobCamDatabase.replaceAll refills
        // it.
        sqLiteDatabase.execSQL("drop table if exists mobcams");
        onCreate(sqLiteDatabase);

    }

}
