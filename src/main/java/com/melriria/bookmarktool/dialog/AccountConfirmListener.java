/*
 * Handles OK in the account chooser: the host's onConfirm receives the shared request, whose pos
 * holds the last tapped row, and then the dialog closes.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class AccountConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    AccountConfirmListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
