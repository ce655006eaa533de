/*
 * Soft-deletes a folder tree in a bookmark table by setting deleted and dirty to 1 instead of
 * removing rows. deleteFolder takes the context, folder and URI from the first ItemRequest and
 * walks the tree with deleteBookmarksRecursive, starting at the folder's originalId. It flags the
 * folder itself last. Cancelling the task stops the walk at the next row; rows already flagged
 * stay flagged, and the task returns false.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import logging.Logger;

import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.data.ItemRequest;
import com.melriria.bookmarktool.provider.BookmarkConstants;

/**
 * Flags a folder and everything it contains as deleted and dirty. It works depth first, so
 * children are flagged before their folder.
 */
public class DeleteLocalFolderTask extends AsyncTask<ItemRequest, Long, Boolean> {

    /**
     * Only the row whose _id equals rowId changes; when no row matches, nothing is updated and no
     * error is raised.
     */
    private static void markDeleted(final Uri baseUri, final ContentResolver resolver,
                                    final long rowId) {
        final ContentValues valuesMap;

        valuesMap = new ContentValues();
        valuesMap.put("deleted", "1");
        valuesMap.put("dirty", "1");

        final String whereClause = "_id=?";
        final String[] whereArgs = new String[]{rowId + ""};
        resolver.update(baseUri, valuesMap, whereClause, whereArgs);
    }

    /**
     * Children are found by matching parent against the folder's original_id. Each row is then
     * flagged by its own _id.
     */
    private static boolean deleteBookmarksRecursive(final AsyncTask task, final Uri baseUri,
                                                    final ContentResolver resolver, final int originalParentID) {
        Logger.debug("[deleteBookmarks] originalParentID: %d.", originalParentID);

        // importColumns must include _id, original_id and folder, because the reads below look
        // those columns up by name.
        final Cursor c = resolver.query(baseUri, BookmarkConstants.importColumns,
                "parent=?", new String[]{originalParentID + ""}, null);

        // A failed query, here or in a subfolder, returns false. A folder with no children returns
        // true.
        if (c == null || c.isClosed()) {
            Logger.debug("[deleteBookmarks] Cursor is empty.");
            return false;
        }

        final int idIndex = c.getColumnIndex("_id");
        final int originalIdIndex = c.getColumnIndex("original_id");
        final int folderIndex = c.getColumnIndex("folder");

        // The walk recurses before moving to the next row, so one cursor stays open for each level
        // of nesting.
        for (c.moveToFirst(); !c.isClosed() && !c.isAfterLast(); c.moveToNext()) {
            // Checked once per row at every depth, and the false result travels up the whole
            // chain.
            if (task.isCancelled()) {
                c.close();
                return false;
            }

            // The recursion passes the child's original_id, not its _id, because parent is matched
            // against original ids.
            if (c.getInt(folderIndex) == 1) {
                Logger.debug("[deleteBookmarks] descending into folder: %d.", c.getInt(idIndex));
                if (!deleteBookmarksRecursive(task, baseUri, resolver, c.getInt(originalIdIndex))) {
                    c.close();
                    return false;
                }

                Logger.debug("[deleteBookmarks] deleting folder: %d.", c.getInt(idIndex));
                markDeleted(baseUri, resolver, c.getInt(idIndex));
            } else {
                Logger.debug("[deleteBookmarks] deleting bookmark: %d.", c.getInt(idIndex));
                markDeleted(baseUri, resolver, c.getInt(idIndex));
            }
        }

        c.close();
        return true;
    }

    @Override
    protected Boolean doInBackground(final ItemRequest... params) {
        return deleteFolder(params);
    }

    protected Boolean deleteFolder(final ItemRequest... params) {
        Logger.debug("[doInBackground] Trying to delete folder.");

        final Context context = params[0].context;
        final Bookmark rootFolder = params[0].item;
        final Uri baseUri = params[0].uri;
        // Stays false when toInt throws.
        Boolean result = false;

        Logger.debug("[doInBackground] Root folder id: %d, name: '%s'.", rootFolder.id, rootFolder.title);

        try {
            // Example: a root with _id 7 and original_id 3 holding bookmark _id 9 (parent 3): the
            // walk queries parent=3, flags row 9 and returns true, and then row 7 is flagged. An
            // originalId beyond int range makes toInt throw; the throw is caught below, and
            // nothing is flagged.
            result = deleteBookmarksRecursive(this, baseUri, context.getContentResolver(),
                    AppUtils.toInt(rootFolder.originalId));
            // The root folder is flagged by its _id, and only after the whole subtree walk
            // succeeded.
            if (result) markDeleted(baseUri, context.getContentResolver(), rootFolder.id);
        } catch (final IllegalArgumentException e) {
            Logger.error(e, "Deleting folder failed.");
        }

        return result;
    }
}
