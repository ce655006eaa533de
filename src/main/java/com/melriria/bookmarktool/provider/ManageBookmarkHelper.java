/*
 * Static helpers that write into the DeviceBookmarks table through ManageBookmarksProvider. They
 * insert one Bookmark with every backup and browser column, empty the table, and start a
 * background task that sets the selected flag for a list of ids. Inserts run on the calling
 * thread; selection updates run on a new thread and return immediately.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import logging.Logger;

import com.melriria.bookmarktool.data.Bookmark;

import java.util.List;

public class ManageBookmarkHelper {
    /**
     * Returns the new row's URI. It returns null when original_id already exists, because the
     * table's UNIQUE constraint plus CONFLICT_IGNORE skips the row, or when an insert error is
     * caught here or in the provider.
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
            values.put("bookmark", bookmark.bookmark);
            // This second put on created replaces the first, so the stored created is
            // historyCreated, not bookmark.created.
            values.put("created", bookmark.historyCreated);
            values.put("date", bookmark.date);
            values.put("visits", bookmark.visits);
            values.put("bookmark_type", bookmark.bookmarkType);
            // The provider's insert ignores the URI for routing and writes into DeviceBookmarks.
            // It uses the URI only to build the result.
            uri = resolver.insert(BookmarkConstants.manageContentUri, values);
        } catch (SQLiteException e) {
            Logger.error(e, "[ManageBookmarks.insert] failed to insert");
        } catch (OutOfMemoryError e2) {
            Logger.error(e2, "Ran out of memory to insert into database");
        }
        return uri;
    }

    public static void clearBookmarks(ContentResolver resolver) {
        // With no selection, bookmarksUri makes the provider run DELETE FROM plus VACUUM.
        resolver.delete(BookmarkConstants.manageBookmarksUri, null, null);
    }

    public static void startSetSelected(ContentResolver resolver, List<Long> ids, boolean selected) {
        SetManageSelectedTask setManageSelectedTask = new SetManageSelectedTask(selected, ids, resolver);
        new Thread(setManageSelectedTask).start();
    }
}
