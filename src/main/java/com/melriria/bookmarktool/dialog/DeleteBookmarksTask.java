/*
 * Handles the end of marking the selected bookmarks as deleted. When the list fragment is still
 * attached, it hides progress and, on success, sets the deleted flag, clears the selection count
 * and reloads the list.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.task.MarkSelectedDeletedTask;
import logging.Logger;

/**
 * Marks the app bookmarks as deleted and updates the bookmark list when done.
 *
 */
class DeleteBookmarksTask extends MarkSelectedDeletedTask {

    final BookmarkListFragment fragment;

    DeleteBookmarksTask(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    protected void onDeleteResult(Boolean result) {
        Logger.log("[onPostExecute] Setting app bookmarks as deleted and dirty: '%b'", result);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.hideProgress();
            if (result) {
                // The same flag is set by DeleteFolderTask and cleared by SaveBookmarksTask.
                fragment.deleted = true;
                fragment.bookmarkAdapter.setSelectedCount(0);
                fragment.reloadBookmarks();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDeleteResult(result);
    }
}
