/*
 * Creates the ImportedBookmarks table behind ImportBookmarksProvider. On any version bump it drops
 * the table and rebuilds it, discarding all staged rows.
 */
package com.melriria.bookmarktool.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger;

class ImportDatabaseHelper extends SQLiteOpenHelper {
    public ImportDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike DeviceBookmarks, original_id here is neither unique nor required, so repeated
        // imports of the same source row all insert. folder defaults to 0, and position must be
        // supplied.
        db.execSQL("CREATE TABLE ImportedBookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, original_id INTEGER, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT '0', parent INTEGER, position INTEGER NOT NULL, deleted INTEGER NOT NULL DEFAULT '0', account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT '1', created INTEGER, modified INTEGER, dirty INTEGER NOT NULL DEFAULT '0', sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, sync5 TEXT, favicon BLOB, thumbnail BLOB, touch_icon BLOB, edited INTEGER NOT NULL DEFAULT '0', selected INTEGER NOT NULL DEFAULT '0' );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Logger.warn("Upgrading from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // No rows are carried over; onCreate recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS ImportedBookmarks");
        onCreate(db);
    }
}
