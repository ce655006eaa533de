/*
 * Handles the end of a JSON bookmark import for an ImportFragment. onPostExecute forwards the
 * outcome to onParseJsonResult, which stops the fragment's progress and, only on failure, shows an
 * import-failure snackbar and then resets the fragment's import.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.JsonImportTask;

import logging.Logger;

/**
 * Parse JSON Task
 */
class ImportJsonTask extends JsonImportTask {
    final ImportFragment fragment;

    ImportJsonTask(ImportFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onParseJsonResult(Boolean success) {
        Logger.error("[processFile][ParseJSON][onPostExecute] Finish parsing JSON, successful: '%b'.", success);
        // If the fragment was detached before parsing finished, neither progress nor the result is
        // touched.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.stopProgress();
            if (!success) {
                SnackbarFactory.makeSnackbar(fragment.getActivity().findViewById(R.id.import_snackbar), R.string.import_fail, 0).show();
                fragment.resetImport();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onParseJsonResult(success);
    }
}
