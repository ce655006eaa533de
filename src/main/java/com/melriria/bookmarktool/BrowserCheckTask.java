/*
 * Runs the inherited browser test and, when its Boolean result is false, shows the no-AOSP dialog
 * over the main activity.
 */
package com.melriria.bookmarktool;

import com.melriria.bookmarktool.dialog.BookmarkDialogFragment;
import com.melriria.bookmarktool.task.BrowserTestTask;

import logging.Logger;

class BrowserCheckTask extends BrowserTestTask {
    final MainActivity activity;

    BrowserCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is shown only while the activity is not finishing. setCancelable(false) keeps the
     * user from dismissing it with back or an outside touch.
     */
    protected void handleBrowserCheck(Boolean result) {
        Logger.debug("[onLoadFinished] Finish testing for browsers, successful: '%b'", result);
        if (!result) {
            BookmarkDialogFragment aospDialog = new BookmarkDialogFragment();
            aospDialog.showNoAospDialog();
            aospDialog.setCancelable(false);
            if (!activity.isFinishing()) aospDialog.show(activity.getFragmentManager(), "no-AOSP");
        }
    }

    @Override
    protected void onPostExecute(Boolean o) {
        this.handleBrowserCheck(o);
    }
}
