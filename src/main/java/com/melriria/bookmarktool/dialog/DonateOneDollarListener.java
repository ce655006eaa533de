/*
 * Handles a tap on the first image of the type 7 dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.view.View;

class DonateOneDollarListener implements View.OnClickListener {
    final BookmarkDialogFragment dialog;

    DonateOneDollarListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        //Package position selected
        this.dialog.request.pos = 1;
        // pos must be set before onConfirm, since the host reads it from this same request.
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
