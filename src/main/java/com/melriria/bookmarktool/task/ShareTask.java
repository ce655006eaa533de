/*
 * Builds plain share text on a background thread from the first list of bookmarks. Each bookmark
 * becomes a title line, a url line and a blank line, and a fixed attribution line and app link are
 * appended at the end.
 */
package com.melriria.bookmarktool.task;

import android.os.AsyncTask;

import logging.Logger;

import com.melriria.bookmarktool.data.Bookmark;

import java.util.List;

public class ShareTask extends AsyncTask<List<Bookmark>, Long, String> {

  @SafeVarargs
  @Override
  protected final String doInBackground(final List<Bookmark>... params) {
    return buildShareText(params);
  }

  @SafeVarargs
  protected final String buildShareText(final List<Bookmark>... params) {
    final List<Bookmark> bookmarksList = params[0];
    // The capacity is only a sizing hint of 200 characters per bookmark; for example, 10 bookmarks
    // reserve 2000 characters, and longer text still grows the builder.
    final StringBuilder sb = new StringBuilder(bookmarksList.size() * 200);

    for (final Bookmark bookmark : bookmarksList) {
      sb.append(bookmark.title).append("\n").append(bookmark.url).append("\n\n");
      Logger.debug("[doInBackground] adding '%s' - '%s'.", bookmark.title, bookmark.url);
    }
    sb.append("Shared via Bookmark Import Tool\n")
        .append("https://play.google.com/store/apps/details?id=com.melriria.bookmarktool");

    return sb.toString();
  }
}
