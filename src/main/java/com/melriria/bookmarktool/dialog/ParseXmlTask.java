package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.InternalBookmarksLoader;
import logging.Logger;

/**
 * Task that parses the downloaded Google Bookmarks and reports the result
 * to the <code>ImportFragment</code>.
 */
class ParseXmlTask extends InternalBookmarksLoader {
    final ImportFragment owner;

    ParseXmlTask(ImportFragment owner) {
        this.owner = owner;
    }

    /**
     * Reset the import only when parsing failed.
     *
     * @param result Check if task successful.
     */
    protected void finishParse(Boolean result) {
        Logger.error(
                "[onPostExecute] Finish parsing xml, successful: '%b'.",
                result);
        // Results arriving after the fragment is detached are ignored.
        if (owner.isAdded() && owner.getActivity() != null) {
            owner.stopProgress();
            // On success the import stays pending so the user can pick folders and confirm. Only
            // failure resets it.
            if (!result) {
                // show failure
                SnackbarFactory.makeSnackbar(owner.getActivity().findViewById(
                        R.id.import_snackbar), R.string.import_fail,
                        0).show();
                owner.resetImport();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishParse(result);
    }
}
