/*
 * Handles the end of a local folder deletion on the list fragment. Only while the fragment is
 * attached does it hide progress and show a success or failure snackbar.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.DeleteLocalFolderTask;
import logging.Logger;

/**
 * Run delete folder operation asynchronously
 *
 */
class DeleteFolderTask extends DeleteLocalFolderTask {

    final BookmarkListFragment fragment;

    DeleteFolderTask(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    protected void onDeleteFolderResult(Boolean result) {
        Logger.log("[onPostExecute] Deleted local folder: '%b'", result);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.hideProgress();
            if (result) {
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.manage_snackbar),
                        R.string.delete_folder_success, 0
                ).show();
                // On success the deleted flag is set and the list reloaded, as in
                // DeleteBookmarksTask.
                fragment.deleted = true;
                fragment.reloadBookmarks();
            } else {
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.manage_snackbar),
                        R.string.delete_fail, 0
                ).show();
                // On failure revertChanges runs after the failure snackbar, and the deleted flag
                // is left unchanged.
                fragment.revertChanges();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Routes the superclass's completion callback to onDeleteFolderResult.
        onDeleteFolderResult(result);
    }
}
