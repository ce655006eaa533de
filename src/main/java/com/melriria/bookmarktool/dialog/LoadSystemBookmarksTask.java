/*
 * Resumes BookmarkListFragment's loading after the system bookmarks from loader 0 have been
 * processed in the background. onPostExecute passes the outcome to onSystemBookmarksLoaded, which
 * restarts loader 1 so the list queries the app's own bookmark table.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.SystemBookmarksTask;

import logging.Logger;

/**
 * Load System Bookmarks Task
 */
class LoadSystemBookmarksTask extends SystemBookmarksTask {

    final BookmarkListFragment fragment;

    LoadSystemBookmarksTask(BookmarkListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onSystemBookmarksLoaded(Boolean success) {
        Logger.error("Finish getting system bookmarks, successful: '%b'", success);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            if (success) {
                // Success goes straight to loader 1 without touching the menu state.
                fragment.getLoaderManager().restartLoader(1, null, fragment);
            } else {
                // On failure a no_aosp_browser snackbar appears, and reloadBookmarks refreshes the
                // menu state before restarting loader 1, so the list is reloaded either way.
                SnackbarFactory.makeSnackbar(fragment.getActivity()
                        .findViewById(R.id.manage_snackbar), R.string.no_aosp_browser, 0).show();
                fragment.reloadBookmarks();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onSystemBookmarksLoaded(success);
    }
}
