package com.melriria.bookmarktool.dialog;

import com.melriria.bookmarktool.data.BookmarkHolder;

/**
 * The interface that the activity hosting the dialogs implements
 * to receive the dialog results.
 *
 */
public interface BookmarkActionListener {
    //Returns a positive result back to the activity to handle
    void onConfirm(BookmarkHolder holder);
    //Returns a negative result back to the activity to handle
    void onDecline(BookmarkHolder holder);
}
