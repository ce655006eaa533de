/*
 * Handles Cancel in the account chooser by passing the shared request to the host's onDecline and
 * then closing the dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class AccountCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    AccountCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
