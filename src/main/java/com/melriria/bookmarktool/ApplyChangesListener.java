package com.melriria.bookmarktool;

import android.view.View;

/**
 * Applies the pending changes when the action bar's done button is clicked.
 */
class ApplyChangesListener implements View.OnClickListener {
    final MainActivity activity;

    ApplyChangesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Acts on whichever pager page is current when clicked.
        activity.applyChanges();

    }
}
