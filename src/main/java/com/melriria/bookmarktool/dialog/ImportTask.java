package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.BookmarkImportTask;
import logging.Logger;

/**
 * Task that imports the bookmarks of the import folder and reports the
 * result to the <code>ImportFragment</code>.
 */
class ImportTask extends BookmarkImportTask {

    /**
     * The fragment is reached through this reference once the import finishes.
     */
    final ImportFragment owner;

    ImportTask(ImportFragment owner) {
        this.owner = owner;
    }

    /**
     * Show the outcome of the import and reset the import screen.
     *
     * @param success Check that the import was successful.
     */
    protected void finishImport(Boolean success) {
        Logger.error("[onPostExecute] Finish importing, successful: '%b'.",
                success);
        // Results arriving after the fragment is detached are ignored.
        if (owner.isAdded() && owner.getActivity() != null) {
            owner.stopProgress();
            // Success or failure, the import screen is reset afterwards.
            if (success) {
                // show success
                SnackbarFactory.makeSnackbar(
                        owner.getActivity().findViewById(R.id.import_snackbar),
                        R.string.import_success, 0).show();
                // make sure we refresh adapter so that current import is
                // displayed
                ((MainActivity) owner.getActivity()).refreshList = true;
                // Lets MainActivity decide whether to show the donate dialog.
                owner.markImported();
            } else {
                // show failure
                SnackbarFactory.makeSnackbar(
                        owner.getActivity()
                                .findViewById(R.id.import_snackbar),
                        R.string.import_fail, 0).show();
            }
            // reset the import screen
            owner.resetImport();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The import task yields a Boolean success flag.
        finishImport(result);
    }
}
