/*
 * Supplies the upgrade that DaoMaster.OpenHelper leaves open by dropping every table and creating
 * it again, so any version change deletes all stored readings.
 */
package com.valvidor.tangguoyun.dao.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.valvidor.tangguoyun.dao.DaoMaster;

/**
 * Opens the app's greenDAO database; a newer schema rebuilds the tables.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets a partly created database upgrade too.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
