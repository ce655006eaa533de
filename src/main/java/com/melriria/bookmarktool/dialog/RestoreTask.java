/*
 * Handles the end of a bookmark restore. It logs the outcome and, only while the backup fragment
 * is attached, shows a success or failure snackbar. On success it also marks the activity's list
 * for refresh and updates the backup details and main view.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.RestoreBookmarksTask;
import logging.Logger;

/**
 * Restores bookmarks from a backup and reports the result to the backup screen.
 *
 */
class RestoreTask extends RestoreBookmarksTask {
    final BackupFragment fragment;

    RestoreTask(BackupFragment fragment) {
        this.fragment = fragment;
    }

    protected void onRestoreResult(Boolean result) {
        Logger.log("[backupRestore][onPostExecute] Finish restoring bookmarks, successful: '%b'.", result);
        // Guards getActivity() and findViewById. Hiding the progress afterwards sits outside this
        // guard, so it runs even after the fragment is detached.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            if (result) {
                //Show snackbar with positive result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.backup_snackbar),
                        R.string.restore_success, 0
                ).show();
                ((MainActivity) fragment.getActivity()).refreshList = true;
                // The refreshList flag set just before this assumes the host activity is a
                // MainActivity; the cast throws otherwise.
                fragment.updateBackupDetails();
                fragment.refreshMainView();
            } else {
                //Show snackbar with negative result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.backup_snackbar),
                        R.string.restore_failed, 0
                ).show();
            }
        }
        //Hide progress once done
        fragment.hideProgress();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Routes the superclass's completion callback to onRestoreResult.
        onRestoreResult(result);
    }
}
