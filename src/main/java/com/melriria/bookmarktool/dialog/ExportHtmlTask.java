/*
 * Reports the result of exporting bookmarks to HTML back to an ImportFragment. When the background
 * export finishes, onPostExecute passes the outcome to onExportResult, which stops the fragment's
 * progress and shows a success or failure snackbar in the import_snackbar view.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.ExportBookmarksTask;

import logging.Logger;

/**
 * Export HTML Task
 **/
class ExportHtmlTask extends ExportBookmarksTask {

    final ImportFragment fragment;

    ExportHtmlTask(ImportFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onExportResult(Boolean success) {
        Logger.error("[onPostExecute] Finish exporting HTML, successful: '%b'.", success);
        // If the fragment was detached while the task ran, everything is skipped, including
        // stopping progress.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.stopProgress();
            if (success) {
                SnackbarFactory.makeSnackbar(fragment.getActivity().findViewById(R.id.import_snackbar),
                        R.string.export_success, 0).show();
            } else {
                SnackbarFactory.makeSnackbar(fragment.getActivity().findViewById(R.id.import_snackbar),
                        R.string.export_fail, 0).show();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onExportResult(success);
    }
}
