/*
 * Handles the no-thanks button of the type 7 dialog by reporting a decline with the shared request
 * and then dismissing the dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class DonateGoogleCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    DonateGoogleCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
