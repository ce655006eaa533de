/*
 * Creates and upgrades the SQLite schema behind ManageBookmarksProvider: one DeviceBookmarks table
 * holding the backup columns plus browser-specific columns such as bookmark, date, visits and
 * bookmark_type, and local edited and selected flags.
 */
package com.melriria.bookmarktool.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger;

class DeviceDatabaseHelper extends SQLiteOpenHelper {
    public DeviceDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // original_id is UNIQUE NOT NULL, so with the provider's CONFLICT_IGNORE a second row for
        // the same source id is skipped and the insert yields null. position is NOT NULL without a
        // default, so every insert must supply it.
        db.execSQL("CREATE TABLE DeviceBookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, original_id INTEGER UNIQUE NOT NULL, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT '-1', parent INTEGER, position INTEGER NOT NULL, deleted INTEGER NOT NULL DEFAULT '0', account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT '1', created INTEGER, modified INTEGER, dirty INTEGER NOT NULL DEFAULT '0', sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, sync5 TEXT, favicon BLOB, thumbnail BLOB, touch_icon BLOB, edited INTEGER NOT NULL DEFAULT '0', selected INTEGER NOT NULL DEFAULT '0', bookmark INTEGER, date INTEGER, visits INTEGER, bookmark_type INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Logger.warn("Upgrading from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // No data is migrated: any upgrade drops the table and onCreate rebuilds it empty. The
        // provider opens version 2, so an existing version-1 file loses all its rows.
        db.execSQL("DROP TABLE IF EXISTS DeviceBookmarks");
        onCreate(db);
    }
}
