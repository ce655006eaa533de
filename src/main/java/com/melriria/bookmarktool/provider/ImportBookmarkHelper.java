/*
 * Static helpers that read and write the import staging table through ImportBookmarksProvider via
 * a ContentResolver. Inserts copy the Bookmark fields into ContentValues. Lookups query by _id or
 * by title, and findOrInsertBookmarkId creates a row on demand when a title is not found.
 * Selection changes and full-row updates are handed to SetImportSelectedTask and
 * UpdateBookmarkTask on new threads, so these calls return before the database changes, and
 * successive calls run in no fixed order relative to each other.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import logging.Logger;

import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.Bookmark;

import java.util.List;

public class ImportBookmarkHelper {
    /**
     * Returns the provider's row URI. It returns null when the provider ignored the row because
     * its insert gave -1, or when an SQLiteException or OutOfMemoryError was caught here; caught
     * errors are only logged.
     */
    public static Uri insertBookmark(ContentResolver resolver, Bookmark bookmark) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("original_id", bookmark.originalId);
            values.put("title", bookmark.title);
            values.put("url", bookmark.url);
            values.put("folder", bookmark.folder);
            values.put("parent", bookmark.parent);
            values.put("position", bookmark.position);
            values.put("deleted", bookmark.deleted);
            values.put("account_name", bookmark.accountName);
            values.put("account_type", bookmark.accountType);
            values.put("sourceid", bookmark.sourceId);
            values.put("version", bookmark.version);
            values.put("created", bookmark.created);
            values.put("modified", bookmark.modified);
            values.put("dirty", bookmark.dirty);
            values.put("sync1", bookmark.sync1);
            values.put("sync2", bookmark.sync2);
            values.put("sync3", bookmark.sync3);
            values.put("sync4", bookmark.sync4);
            values.put("sync5", bookmark.sync5);
            values.put("favicon", bookmark.favicon);
            values.put("thumbnail", bookmark.thumbnail);
            values.put("touch_icon", bookmark.touchIcon);
            values.put("selected", bookmark.selected);
            uri = resolver.insert(BookmarkConstants.importContentUri, values);
        } catch (SQLiteException e) {
            Logger.error(e, "[ImportBookmarks.insert] unable to insert bookmark");
        } catch (OutOfMemoryError e2) {
            Logger.error(e2, "Ran out of memory to insert into database");
        }
        return uri;
    }

    /**
     * Builds a Bookmark from the row's title only. id and originalId both become rowId, folder is
     * forced to 1 and url to empty, and the other importColumns are ignored. If the cursor is null
     * or closed, a default Bookmark is returned unchanged.
     */
    public static Bookmark queryBookmark(ContentResolver resolver, long rowId) {
        Cursor cursor = resolver.query(BookmarkConstants.importContentUri, BookmarkConstants.importColumns, "_id=?", new String[]{"" + rowId}, null);
        Bookmark bookmark = new Bookmark();
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            int titleIndex = cursor.getColumnIndex("title");
            // getColumnIndex only reads the projection, so calling it before positioning works.
            // The move to the first row is still needed before getString.
            cursor.moveToFirst();
            bookmark.id = rowId;
            bookmark.originalId = rowId;
            bookmark.folder = 1;
            bookmark.title = cursor.getString(titleIndex);
            bookmark.url = "";
        }
        if (cursor != null) cursor.close();
        return bookmark;
    }

    /**
     * Returns the _id of the row with the lowest _id whose title equals title exactly. Otherwise
     * it inserts a new row built from title and parent and returns that row's _id. It returns null
     * only when that insert fails. Two rows with the same title therefore resolve to the same id.
     */
    public static Long findOrInsertBookmarkId(ContentResolver resolver, String title, long parent) {
        Long id;
        String[] projection = {"_id"};
        String selection = "title=?";
        String[] selectionArgs = {title};
        String sortOrder = BookmarkConstants.importColumns[0];
        Cursor cursor = resolver.query(BookmarkConstants.importContentUri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            Uri insertUri = ImportBookmarkHelper.insertBookmark(resolver, new Bookmark(null, title, 1, AppUtils.toInt(parent), false));
            if (insertUri != null) {
                id = Long.valueOf(ContentUris.parseId(insertUri));
            } else id = null;
        }
        return id;
    }

    public static void clearBookmarks(ContentResolver resolver) {
        // bookmarksUri with no selection makes the provider run DELETE FROM and VACUUM, emptying
        // the whole import table.
        resolver.delete(BookmarkConstants.importBookmarksUri, null, null);
    }

    /**
     * Returns at once. The task runs on its own thread and issues one provider update per id.
     */
    public static void startSetSelected(ContentResolver resolver, List<Long> ids, boolean selected) {
        SetImportSelectedTask setImportSelectedTask = new SetImportSelectedTask(selected, ids, resolver);
        new Thread(setImportSelectedTask).start();
    }

    /**
     * The row is matched on bookmark.id against _id, not original_id. The update runs on a new
     * thread with no completion signal.
     */
    public static void updateBookmark(ContentResolver resolver, Bookmark bookmark) {
        UpdateBookmarkTask updateBookmarkTask = new UpdateBookmarkTask(bookmark, resolver);
        new Thread(updateBookmarkTask).start();
    }
}
