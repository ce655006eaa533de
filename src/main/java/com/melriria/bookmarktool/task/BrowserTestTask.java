/*
 * Probes bookmark providers in the background by running a minimal query against each URI from
 * BookmarkConstants until one returns an open cursor. doInBackground only delegates to
 * checkBrowsersAvailable, which subclasses can also call directly on the current thread.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import logging.Logger;

import com.melriria.bookmarktool.provider.BookmarkConstants;

/**
 * Returns true if any of three bookmark providers answers a query. They are tried in order:
 * Android browser, Chrome, then Samsung.
 */
public class BrowserTestTask extends AsyncTask<Context, Long, Boolean> {
  @Override
  protected Boolean doInBackground(final Context... params) {
    return checkBrowsersAvailable(params);
  }

  protected Boolean checkBrowsersAvailable(final Context... params) {
    Cursor c = null;
    final Context context = params[0];

    // Requests only _id, the smallest projection that still proves the query works.
    final String[] projection = new String[]{"_id"};

    // A null cursor, an SQLiteException and a refused access all count as unavailable and move on
    // to the next provider.
    try {
      c = context.getContentResolver().query(BookmarkConstants.browserUri, projection, null, null, null);
    } catch (final SQLiteException | SecurityException e) {
      Logger.error(e, "No Android browser");
    }

    // Chrome is queried only when the Android browser gave nothing usable, and Samsung only after
    // both failed.
    if (c == null || c.isClosed()) {
      try {
        c = context.getContentResolver().query(BookmarkConstants.chromeUri, projection, null, null, null);
      } catch (final SQLiteException | SecurityException e) {
        Logger.error(e, "No Chrome browser");
      }

      if (c == null || c.isClosed()) {
        try {
          c = context.getContentResolver().query(BookmarkConstants.sBrowserUri, projection, null, null, null);
        } catch (final SQLiteException | SecurityException e) {
          Logger.error(e, "No Android browser");
        }

        if (c == null || c.isClosed()) {
          // None of the three providers answered.
          return false;
        }
      }
    }

    // The cursor only proves the provider is available, so it is closed at once.
    if (!c.isClosed()) c.close();

    return true;
  }
}
