/*
 * Sets the selected flag on a folder and everything beneath it in the import content URI, on a
 * background thread. selectFolder starts the walk through selectBookmarks, which queries the
 * children of a parent id. It recurses into rows whose folder column is 1 before updating them and
 * updates plain bookmarks directly. The root row is updated last, and only if the whole walk
 * succeeded. A failed query or cancellation stops the walk and returns false, while rows already
 * updated keep their new value.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import logging.Logger;

import com.melriria.bookmarktool.provider.BookmarkConstants;

public class SelectTask extends AsyncTask<SelectParams, Long, Boolean> {
  private static void updateSelected(final Uri baseUri, final ContentResolver resolver,
      final long rowId, final boolean selected) {
    final ContentValues valuesMap;

    valuesMap = new ContentValues();
    // ContentValues stores the flag as a Boolean.
    valuesMap.put("selected", selected);

    final String whereClause = "_id=?";
    final String[] whereArgs = new String[]{rowId + ""};
    resolver.update(baseUri, valuesMap, whereClause, whereArgs);
  }

  /**
   * Works depth first: a folder's children are updated before the folder row itself. Returns false
   * when the query fails or the task is cancelled at this level or below.
   */
  private static boolean selectBookmarks(final AsyncTask task, final Uri baseUri,
      final ContentResolver resolver, final long parentId, final boolean selected) {
    Logger.debug("[selectBookmarks] parentId: '%d'.", parentId);

    // The projection must contain _id and folder, because both indexes below are read from this
    // cursor.
    final Cursor c = resolver.query(baseUri, BookmarkConstants.importColumns,
        "parent=?", new String[]{parentId + ""}, null);

    if (c == null || c.isClosed()) {
      Logger.debug("[selectBookmarks] Cursor is empty.");
      return false;
    }

    final int idIndex = c.getColumnIndex("_id");
    final int folderIndex = c.getColumnIndex("folder");

    if (c.moveToFirst()) {
      while (!c.isClosed() && !c.isAfterLast()) {
        if (task.isCancelled()) {
          c.close();
          return false;
        }

        // For example, root 5 holds folder 7, which holds bookmark 9. Querying parent=5 finds 7 as
        // a folder, so the code recurses with parent=7 and updates 9. It then updates 7, and
        // selectFolder finally updates 5.
        if (c.getInt(folderIndex) == 1) {
          Logger.debug("[selectBookmarks] descending into folder: %d.", c.getInt(idIndex));
          // A failure at any depth closes this level's cursor and returns false, so the failure
          // climbs up through every caller.
          if (!selectBookmarks(task, baseUri, resolver, c.getInt(idIndex), selected)) {
            c.close();
            return false;
          }

          Logger.debug("[selectBookmarks] selecting folder: %d.", c.getInt(idIndex));
          updateSelected(baseUri, resolver, c.getInt(idIndex), selected);
        } else {
          Logger.debug("[selectBookmark] selecting bookmark: %d.", c.getInt(idIndex));
          updateSelected(baseUri, resolver, c.getInt(idIndex), selected);
        }

        // Stops before moveToNext if the cursor has been closed, for example by another user of
        // the resolver.
        if (c.isClosed()) break;
        c.moveToNext();
      }
    }

    c.close();
    return true;
  }

  @Override
  protected Boolean doInBackground(final SelectParams... params) {
    return selectFolder(params);
  }

  protected Boolean selectFolder(final SelectParams... params) {
    Logger.debug("[doInBackground] Trying to select folder.");

    final Context context = params[0].context;
    final long rootFolderId = params[0].folderId;
    final boolean selected = params[0].selected;
    // Starts as false, so an exception thrown inside selectBookmarks still yields false.
    Boolean result = false;
    final Uri baseUri = BookmarkConstants.importContentUri;

    Logger.debug("[doInBackground] Rootfolder id: %d, state: %b.", rootFolderId, selected);

    try {
      result = selectBookmarks(this, baseUri, context.getContentResolver(), rootFolderId, selected);
      // The root row is updated only after all its descendants, and not at all when the walk
      // failed.
      if (result) updateSelected(baseUri, context.getContentResolver(), rootFolderId, selected);
    } catch (final IllegalArgumentException e) {
      Logger.error(e, "Selecting folder failed.");
    }

    return result;
  }
}
