/*
 * Stand-in for a browser's bookmark provider (the Android browser's, Chrome's or Samsung's), which
 * belong to other apps that these machines lack. Each instance keeps one in-memory SQLite table with
 * the columns that the app's BookmarkConstants names, whatever path the URI has. A row whose _id is
 * taken is refused with SQLiteConstraintException, as the browsers' providers do. The start example
 * and the tests register it for each browser's authority.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BrowserProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " folder INTEGER NOT NULL DEFAULT 0, parent INTEGER, position INTEGER NOT NULL DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT, sourceid TEXT,"
                        + " version INTEGER NOT NULL DEFAULT 1, created INTEGER, modified INTEGER,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
                        + " sync5 TEXT, favicon BLOB, bookmark INTEGER NOT NULL DEFAULT 0,"
                        + " bookmark_type INTEGER NOT NULL DEFAULT 0, date INTEGER, visits INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("bookmarks", projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow("bookmarks", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI's path and any id in it are ignored here, so ".../bookmarks/5" changes every row
        // the selection matches; the Android browser's provider limits an id URI to that one
        // bookmark.
        return helper.getWritableDatabase().update("bookmarks", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The same dir type is given for every URI; the Android browser's provider gives an item
        // type for a single bookmark's URI.
        return "vnd.android.cursor.dir/bookmark";
    }
}
