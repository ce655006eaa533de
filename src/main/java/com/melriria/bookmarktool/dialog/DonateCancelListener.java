/*
 * Handles the no-thanks button of the type 6 donate dialog by reporting a decline with the shared
 * request and then dismissing the dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class DonateCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    DonateCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
