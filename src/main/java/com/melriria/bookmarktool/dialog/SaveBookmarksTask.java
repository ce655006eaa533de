/*
 * Handles the end of saving pending deletions on the list fragment. Only while the fragment is
 * attached does it hide progress and show a success or failure snackbar.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.DeleteSystemBookmarksTask;
import logging.Logger;

/**
 * Saves the pending deletions and reports the result with a snackbar.
 *
 */
class SaveBookmarksTask extends DeleteSystemBookmarksTask {
    final BookmarkListFragment fragment;

    SaveBookmarksTask(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    protected void onSaveResult(Boolean result) {
        Logger.log("[onPostExecute] Setting app bookmarks as deleted and dirty: '%b'", result);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.hideProgress();
            if (result) {
                //Show snackbar with positive result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.manage_snackbar),
                        R.string.save_success, 0
                ).show();
                // Success clears the deleted flag that the delete tasks set, then reloads the list
                // and refreshes the main activity. On failure the flag keeps its value, so the
                // pending state remains.
                fragment.deleted = false;
                fragment.reloadBookmarks();
                //Refresh the main screen
                fragment.refreshMainActivity();
            } else {
                //Show snackbar with negative result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.manage_snackbar),
                        R.string.save_fail, 0
                ).show();
            }

        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Routes the superclass's completion callback to onSaveResult.
        onSaveResult(result);
    }
}
