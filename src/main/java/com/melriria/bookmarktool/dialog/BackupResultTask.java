/*
 * Handles the end of a backup run. It logs the outcome and, only while the backup fragment is
 * still attached to an activity, shows a success or failure snackbar. On success it also refreshes
 * the backup details and the main view.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import logging.Logger;

/**
 * Backs up the bookmarks and reports the result to the backup screen.
 *
 */
class BackupResultTask extends com.melriria.bookmarktool.task.BackupTask {
    final BackupFragment fragment;

    BackupResultTask(BackupFragment fragment) {
        this.fragment = fragment;
    }

    protected void onBackupResult(Boolean result) {
        Logger.log("[backupBackup][onPostExecute] Finish backing up bookmarks, successful: '%b'.", result);
        // The attachment check guards getActivity() and findViewById. Hiding the progress
        // afterwards sits outside this check, so it runs even when the fragment has been detached.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            if (result) {
                //Show snackbar with positive result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.backup_snackbar),
                        R.string.backup_success, 0
                ).show();
                fragment.updateBackupDetails();
                fragment.refreshMainView();
            } else {
                //Show snackbar with negative result
                SnackbarFactory.makeSnackbar(
                        fragment.getActivity().findViewById(R.id.backup_snackbar),
                        R.string.backup_failed, 0
                ).show();
            }

        }
        //Hide progress once done
        fragment.hideProgress();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Routes the superclass's completion callback to onBackupResult, which does all the
        // handling.
        onBackupResult(result);
    }
}
