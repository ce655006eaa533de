/*
 * Closes the type 5 help dialog without calling the host listener, so neither onConfirm nor
 * onDecline fires.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class HelpCloseListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    HelpCloseListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
