/*
 * ContentProvider over the DeviceBookmarks SQLite table. A UriMatcher recognises a collection URI
 * (code 1) and a single-row URI keyed by original_id (code 2). Other URIs act on the whole table
 * through the caller's selection. Each successful insert, and every delete and update, notifies
 * observers of the URI. query and update are synchronized on the instance; insert and delete are
 * not.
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

public class ManageBookmarksProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.melriria.bookmarktool.manage");
    public static final Uri bookmarksUri = Uri.parse("content://com.melriria.bookmarktool.manage/bookmarks");
    /**
     * Code 2 reads the number in the path as original_id.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Opened in onCreate at schema version 2.
     */
    private DeviceDatabaseHelper dbHelper;

    public ManageBookmarksProvider() {
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.melriria.bookmarktool.manage", "bookmarks", 1);
        uriMatcher.addURI("com.melriria.bookmarktool.manage", "bookmark/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Unmatched URIs such as contentUri fall through and delete by selection alone.
        String whereString = selection;
        switch (uriMatcher.match(uri)) {
            case 1:
                // With a selection only the matching rows go, through the delete below.
                if (!TextUtils.isEmpty(selection)) break;
                Logger.debug("[delete] drop it like it's hot!");
                db.execSQL("DELETE FROM DeviceBookmarks");
                db.execSQL("VACUUM");
                break;
            case 2:
                // # guarantees a numeric id. For example, bookmark/12 with no selection yields
                // original_id=12.
                String bookmarkId = uri.getPathSegments().get(1);
                String append = !TextUtils.isEmpty(whereString) ? " AND (" + whereString + ")" : "";
                whereString = "original_id=" + bookmarkId + append;
                break;
        }
        // A null where becomes 1 so that delete returns the count of removed rows. After the
        // case-1 DELETE FROM that count is 0.
        if (whereString == null) {
            whereString = "1";
        }
        int count = db.delete("DeviceBookmarks", whereString, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.melriria.localbookmark";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.melriria.localbookmark";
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
            // original_id is UNIQUE in this table, so re-inserting a source id is ignored. The
            // insert then returns -1, which gives a null URI.
            id = db.insertWithOnConflict("DeviceBookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteException | OutOfMemoryError e) {
            Logger.warn("Unable to insert bookmark into database.");
            id = -1;
        }
        Uri result = null;
        if (id > -1) {
            result = ContentUris.withAppendedId(contentUri, id);
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Version 2: an existing version-1 file is dropped and recreated by
        // DeviceDatabaseHelper.onUpgrade.
        dbHelper = new DeviceDatabaseHelper(getContext(), "DeviceBookmarks.db", null, 2);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug("[Manage.query] uri: '%s'.", uri.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("DeviceBookmarks");
        // For bookmark/#, the builder ANDs the original_id filter with the caller's selection.
        switch (uriMatcher.match(uri)) {
            case 2:
                qb.appendWhere("original_id=" + uri.getPathSegments().get(1));
                break;
        }

        Cursor cursor = null;
        try {
            // A cursor is produced only when both selection and selectionArgs are non-null. If
            // either is missing, null is returned without touching the table.
            if (selection != null && selectionArgs != null) {
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }

        } catch (Exception e) {
            Logger.error(e, "[ManageBookmarksProvider.query] query failed");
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
                // For example, bookmark/5 with selection selected=? gives original_id=5 AND
                // (selected=?). Other URIs use the selection as given.
                String append = !TextUtils.isEmpty(updateSelection) ? " AND (" + updateSelection + ")" : "";
                String where = "original_id=" + bookmarkId + append;
                updateSelection = where;
                break;
        }
        int rowCount = 0;
        try {
            rowCount = db.update("DeviceBookmarks", values, updateSelection, selectionArgs);
        } catch (Exception e) {
            Logger.error(e, "[ManageBookmarksProvider.update] Unable to update database");
        }
        // Observers are notified even if the update threw and rowCount stayed 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }
}
