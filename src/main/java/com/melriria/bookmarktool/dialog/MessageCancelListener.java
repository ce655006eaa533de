/*
 * Handles Cancel in the type 3 message dialog by passing the shared request to the host's
 * onDecline and then dismissing.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    MessageCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
