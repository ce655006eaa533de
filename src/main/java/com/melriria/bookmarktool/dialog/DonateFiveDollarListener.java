/*
 * Handles a tap on the second image of the type 7 dialog.
 */
package com.melriria.bookmarktool.dialog;

import android.view.View;

class DonateFiveDollarListener implements View.OnClickListener {
    final BookmarkDialogFragment dialog;

    DonateFiveDollarListener(BookmarkDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Sets pos to 5 so the host's onConfirm can tell this tap from the other image, which sets
        // 1.
        this.dialog.request.pos = 5;
        this.dialog.listener.onConfirm(this.dialog.request);
        this.dialog.dismiss();
    }
}
