/*
 * Handles the single neutral button of the type 4 dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NoAospListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;
    final CheckBox checkBox;

    NoAospListener(BookmarkDialogFragment dialog, CheckBox checkBox) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The checkbox state, not the button, picks the callback: checked reports onConfirm and
        // unchecked reports onDecline. Both paths then dismiss.
        if (checkBox.isChecked()) {
            this.dialog.listener.onConfirm(this.dialog.request);
            this.dialog.dismiss();
        } else {
            this.dialog.listener.onDecline(this.dialog.request);
            this.dialog.dismiss();
        }
    }
}
