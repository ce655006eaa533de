/*
 * Handles the end of an XML backup import for an ImportFragment. onPostExecute forwards the
 * outcome to onParseXmlResult, which stops the fragment's progress and, when parsing failed, shows
 * an import-failure snackbar and resets the fragment's import.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.task.XmlImportTask;

import logging.Logger;

/**
 * Parse XML Task
 **/
class ImportXmlTask extends XmlImportTask {

    final ImportFragment fragment;

    ImportXmlTask(ImportFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onParseXmlResult(Boolean success) {
        Logger.error("[processFile][ParseXMLBackup][onPostExecute] Finish parsing XML, successful: '%b'.", success);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.stopProgress();
            // A successful parse leaves the fragment as it is; only failure triggers the snackbar
            // and the reset.
            if (!success) {
                SnackbarFactory.makeSnackbar(fragment.getActivity().findViewById(R.id.import_snackbar),
                        R.string.import_fail, 0).show();
                fragment.resetImport();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onParseXmlResult(success);
    }
}
