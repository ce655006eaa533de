/*
 * Handles No in the type 9 warning dialog by passing the shared request to the host's onDecline
 * and then dismissing.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class WarningCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    WarningCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
