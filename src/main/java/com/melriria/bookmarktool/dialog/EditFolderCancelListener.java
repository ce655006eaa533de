/*
 * Handles Cancel in the edit-folder dialog by reporting a decline. The bookmark's title stays as
 * it was, because only the confirm path writes it.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;

class EditFolderCancelListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;

    EditFolderCancelListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.listener.onDecline(this.dialog.request);
        this.dialog.dismiss();
    }
}
