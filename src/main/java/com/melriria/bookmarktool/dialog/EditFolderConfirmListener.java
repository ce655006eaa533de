/*
 * Handles OK in the edit-folder dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

class EditFolderConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkDialogFragment dialog;
    final EditText titleInput;

    EditFolderConfirmListener(BookmarkDialogFragment dialog, EditText titleInput) {
        this.dialog = dialog;
        this.titleInput = titleInput;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The typed text is written into the request's bookmark before onConfirm, so the host
        // receives the edited title. An empty field gives an empty title.
        this.dialog.request.bookmark.title = titleInput.getText().toString();
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
