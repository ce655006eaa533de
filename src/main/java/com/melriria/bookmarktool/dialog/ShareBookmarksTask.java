/*
 * Turns the text built by the background share task into a plain-text ACTION_SEND chooser started
 * from BookmarkListFragment, after hiding the progress bar that shareBookmarks showed.
 */
package com.melriria.bookmarktool.dialog;

import android.content.Intent;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.task.ShareTask;

/**
 * Share Bookmarks Task
 **/
class ShareBookmarksTask extends ShareTask {

    final BookmarkListFragment fragment;

    ShareBookmarksTask(BookmarkListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onShareTextReady(String bookmarkData) {
        // Offer the bookmark text to apps that can share it
        if ( fragment.isAdded() && fragment.getActivity() != null) {
            fragment.hideProgress();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, bookmarkData);
            // createChooser makes the user pick the receiving app each time, under the
            // share_bookmark title.
            fragment.startActivity(Intent.createChooser(sendIntent,fragment.getString(R.string.share_bookmark)));
        }
    }

    @Override
    protected void onPostExecute(String bookmarkData) {
        onShareTextReady(bookmarkData);
    }
}
