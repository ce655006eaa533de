/*
 * A view click listener for the donate image in the type 6 dialog. It reports confirm with the
 * shared request and then dismisses.
 */
package com.melriria.bookmarktool.dialog;

import android.view.View;

class DonateClickListener implements View.OnClickListener {
    final BookmarkDialogFragment dialog;

    DonateClickListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
