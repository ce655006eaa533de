/*
 * Handles Yes in the type 8 update dialog by passing the shared request to the host's onConfirm
 * and then dismissing.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    UpdateConfirmListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
