/*
 * Handles the end of an HTML bookmark import for an ImportFragment. onPostExecute forwards the
 * Boolean outcome to onParseHtmlResult, which stops the fragment's progress and, on failure, shows
 * an import-failure snackbar and resets the fragment's import; a success shows nothing here.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.HtmlImportTask;

import logging.Logger;

/**
 * Parse HTML Task
 **/
class ImportHtmlTask extends HtmlImportTask {

    final ImportFragment fragment;

    ImportHtmlTask(ImportFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onParseHtmlResult(Boolean success) {
        Logger.error("[processFile][ParseHTML][onPostExecute] Finish parsing HTML, successful: '%b'.", success);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.stopProgress();
            // Only a failed parse shows the snackbar and calls resetImport.
            if (!success) {
                SnackbarFactory.makeSnackbar(fragment.getActivity().findViewById(R.id.import_snackbar),
                        R.string.import_fail, 0).show();
                fragment.resetImport();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onParseHtmlResult(success);
    }
}
