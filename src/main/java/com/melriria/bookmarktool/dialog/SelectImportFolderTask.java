/*
 * Stops the ImportFragment's progress indicator once the background folder selection finishes,
 * whatever its Boolean result; the result itself is only logged.
 */
package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.task.SelectTask;

import logging.Logger;

/**
 * Select Import Folder Task
 **/
class SelectImportFolderTask extends SelectTask {

    final ImportFragment fragment;

    SelectImportFolderTask(ImportFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected void onFolderSelected(Boolean folderSelected) {
        Logger.debug("[onPostExecute] select import folder: '%b'", folderSelected);
        fragment.stopProgress();
    }

    @Override
    protected void onPostExecute(Boolean folderSelected) {
        onFolderSelected(folderSelected);
    }
}
