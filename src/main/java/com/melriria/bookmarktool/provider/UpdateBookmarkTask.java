/*
 * Runnable that overwrites one ImportedBookmarks row with the fields of a Bookmark, matching the
 * row on its _id. ImportBookmarkHelper.updateBookmark runs it on a new thread.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.melriria.bookmarktool.data.Bookmark;

final class UpdateBookmarkTask implements Runnable {

    final Bookmark bookmark;
    final ContentResolver resolver;

    UpdateBookmarkTask(Bookmark bookmark, ContentResolver resolver) {
        this.bookmark = bookmark;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // Uses the same column set as ImportBookmarkHelper.insertBookmark, so an update rewrites
        // every stored field, including original_id and the blobs, not just the fields that
        // changed.
        final ContentValues bookmarkValues = new ContentValues();
        bookmarkValues.put("original_id", bookmark.originalId);
        bookmarkValues.put("title", bookmark.title);
        bookmarkValues.put("url", bookmark.url);
        bookmarkValues.put("folder", bookmark.folder);
        bookmarkValues.put("parent", bookmark.parent);
        bookmarkValues.put("position", bookmark.position);
        bookmarkValues.put("deleted", bookmark.deleted);
        bookmarkValues.put("account_name", bookmark.accountName);
        bookmarkValues.put("account_type", bookmark.accountType);
        bookmarkValues.put("sourceid", bookmark.sourceId);
        bookmarkValues.put("version", bookmark.version);
        bookmarkValues.put("created", bookmark.created);
        bookmarkValues.put("modified", bookmark.modified);
        bookmarkValues.put("dirty", bookmark.dirty);
        bookmarkValues.put("sync1", bookmark.sync1);
        bookmarkValues.put("sync2", bookmark.sync2);
        bookmarkValues.put("sync3", bookmark.sync3);
        bookmarkValues.put("sync4", bookmark.sync4);
        bookmarkValues.put("sync5", bookmark.sync5);
        bookmarkValues.put("favicon", bookmark.favicon);
        bookmarkValues.put("thumbnail", bookmark.thumbnail);
        bookmarkValues.put("touch_icon", bookmark.touchIcon);
        bookmarkValues.put("selected", bookmark.selected);
// update the bookmark in the database
        String selection = "_id=?";
        // bookmark.id must be the ImportedBookmarks _id. An id with no matching row updates
        // nothing and raises no error.
        String[] selectionArgs = {"" + bookmark.id};
        // Nothing is caught here; the provider's update logs its own database errors and returns
        // 0.
        resolver.update(BookmarkConstants.importContentUri, bookmarkValues, selection, selectionArgs);

    }
}
