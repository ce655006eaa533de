/*
 * Marks every row in the manage content URI whose selected column is 1 as deleted and dirty, on a
 * background thread. The selected ids are queried first and then updated one at a time by _id. It
 * returns false on a null or closed cursor, or when cancelled midway, in which case rows already
 * updated stay marked. It returns true otherwise, including when nothing is selected.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import logging.Logger;

import com.melriria.bookmarktool.provider.BookmarkConstants;

public class MarkSelectedDeletedTask extends AsyncTask<Context, Long, Boolean> {
  @Override
  protected Boolean doInBackground(final Context... params) {
    return markSelectedDeleted(params);
  }

  protected Boolean markSelectedDeleted(final Context... params) {
    final Context context = params[0];

    final ContentValues valuesMap = new ContentValues();
    final String[] projection = new String[]{"_id"};
    final String whereClause = "selected=?";
    final String[] whereArgs = new String[]{"1"};

    final Cursor c =
        context.getContentResolver().query(BookmarkConstants.manageContentUri, projection,
            whereClause, whereArgs, null);

    if (c == null || c.isClosed()) {
      return false;
    }

    Logger.debug("[doInBackground] Cursor length: %d.", c.getCount());

    final int idIndex = c.getColumnIndex("_id");
    // One ContentValues instance is reused for every update; both flags are stored as the string
    // "1".
    valuesMap.put("deleted", "1");
    valuesMap.put("dirty", "1");

    // The loop also stops if the cursor is closed underneath it.
    for (c.moveToFirst(); !c.isClosed() && !c.isAfterLast(); c.moveToNext()) {
      if (isCancelled()) {
        c.close();
        return false;
      }

      // Each update touches only the row whose _id matches the current cursor row, passed as a
      // string argument.
      context.getContentResolver().update(BookmarkConstants.manageContentUri, valuesMap,
              "_id=?", new String[]{c.getLong(idIndex) + ""});
    }
    c.close();
    return true;
  }
}
