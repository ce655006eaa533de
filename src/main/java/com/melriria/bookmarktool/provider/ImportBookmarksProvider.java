/*
 * ContentProvider over the ImportedBookmarks SQLite table. A UriMatcher splits URIs into the whole
 * collection (code 1) and a single row addressed by its original_id (code 2). Any other URI,
 * including the bare contentUri the helpers use, falls through to plain selection-based access on
 * the table. Each successful insert, and every delete and update, posts a change notification on
 * the URI so observers can requery. query and update are synchronized on the provider instance;
 * insert and delete are not.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;

public class ImportBookmarksProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.melriria.bookmarktool.import");
    public static final Uri bookmarksUri = Uri.parse("content://com.melriria.bookmarktool.import/bookmarks");
    /**
     * Code 1 matches bookmarks. Code 2 matches bookmark/#, whose trailing number is read as
     * original_id, not _id.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Set in onCreate; every operation opens its database through it.
     */
    private ImportDatabaseHelper dbHelper;

    public ImportBookmarksProvider() {
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.melriria.bookmarktool.import", "bookmarks", 1);
        uriMatcher.addURI("com.melriria.bookmarktool.import", "bookmark/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereString = selection;
        // contentUri and other unmatched URIs skip both cases and delete by the caller's selection
        // alone.
        switch (uriMatcher.match(uri)) {
            case 1:
                // With a selection only the matching rows go, through the delete below.
                if (!TextUtils.isEmpty(selection)) break;
                Logger.debug("[delete] drop it like it's hot!");
                db.execSQL("DELETE FROM ImportedBookmarks");
                db.execSQL("VACUUM");
                break;
            case 2:
                // # in the matcher admits digits only, so the segment joined into the SQL is a
                // number. For example, bookmark/7 with selection title=? gives original_id=7 AND
                // (title=?).
                String bookmarkId = uri.getPathSegments().get(1);
                String append = !TextUtils.isEmpty(whereString) ? " AND (" + whereString + ")" : "";
                whereString = "original_id=" + bookmarkId + append;
                break;
        }
        // A null where becomes 1 so that db.delete still returns how many rows it removed. After
        // the case-1 DELETE FROM the table is already empty, so the count here is 0.
        if (whereString == null) {
            whereString = "1";
        }
        int count = db.delete("ImportedBookmarks", whereString, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.melriria.importbookmark";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.melriria.importbookmark";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        try {
            // CONFLICT_IGNORE makes a constraint clash return -1 instead of throwing. That result
            // and a caught exception both lead to a null return.
            id = db.insertWithOnConflict("ImportedBookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteException e) {
            Logger.info("Unable to insert bookmark into database.");
            id = -1;
        }
        Uri result = null;
        if (id > -1) {
            // The result is contentUri plus the new _id. That shape matches neither matcher code
            // here; callers read the id back with ContentUris.parseId.
            result = ContentUris.withAppendedId(contentUri, id);
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Schema version 1; ImportDatabaseHelper creates the table on first open.
        dbHelper = new ImportDatabaseHelper(getContext(), "ImportedBookmarks.db", null, 1);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("ImportedBookmarks");
        switch (uriMatcher.match(uri)) {
            case 2:
                // For a row URI, the builder ANDs this original_id filter with any selection the
                // caller passes.
                qb.appendWhere("original_id=" + uri.getPathSegments().get(1));
                break;
        }

        Cursor cursor = null;
        try {
            // Errors are logged and null is returned, so callers must handle a null cursor, as the
            // helpers do.
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            Logger.error(e,"[ImportBookmarksProvider.query] query failed");
        }

        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String updateSelection = selection;
        switch (uriMatcher.match(uri)) {
            case 2:
                String bookmarkId = uri.getPathSegments().get(1);
                String append = !TextUtils.isEmpty(updateSelection) ? " AND (" + updateSelection + ")" : "";
                String where = "original_id=" + bookmarkId + append;
                updateSelection = where;
                break;
        }
        int rowCount = 0;
        try {
            rowCount = db.update("ImportedBookmarks", values, updateSelection, selectionArgs);
        } catch (Exception e) {
            Logger.error(e,"[ImportBookmarksProvider.update] Unable to update database");
        }
        // Observers are notified even when no row changed or the update threw.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }
}
