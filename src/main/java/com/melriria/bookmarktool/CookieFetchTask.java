/*
 * Completes the bookmark download inherited from DownloadBookmarksTask by finishing the owning
 * client's activity. It sets RESULT_OK when the result is true and RESULT_CANCELED otherwise.
 */
package com.melriria.bookmarktool;

import android.app.Activity;

import logging.Logger;

import com.melriria.bookmarktool.task.DownloadBookmarksTask;

class CookieFetchTask extends DownloadBookmarksTask {

  final BookmarkWebViewClient owner;

  CookieFetchTask(final BookmarkWebViewClient webViewClient) {
    super();
    this.owner = webViewClient;
  }

  protected void handleResult(final Boolean result) {
    Logger.debug("[onPostExecute] downloading bookmarks xml was successful: '%b'", result);

    if (result == true) {
      owner.activity.setResult(Activity.RESULT_OK);
    } else {
      owner.activity.setResult(Activity.RESULT_CANCELED);
    }

    // finish runs on both branches, so the caller always receives the result code set just above.
    owner.activity.finish();
  }

  @Override
  protected void onPostExecute(final Boolean result) {
    handleResult(result);
  }
}
