/*
 * Handles OK in the type 3 message dialog by passing the shared request to the host's onConfirm
 * and then dismissing.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class MessageConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    MessageConfirmListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
