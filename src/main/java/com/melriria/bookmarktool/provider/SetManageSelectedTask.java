/*
 * Runnable that writes one selected value onto each listed DeviceBookmarks row by _id. It runs at
 * background priority on the thread ManageBookmarkHelper.startSetSelected creates.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Process;

import logging.Logger;

import java.util.Iterator;
import java.util.List;

final class SetManageSelectedTask implements Runnable {
    final boolean selected;
    final List ids;
    final ContentResolver resolver;

    SetManageSelectedTask(boolean selected, List ids, ContentResolver resolver) {
        this.selected = selected;
        this.ids = ids;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ContentValues contentValues = new ContentValues();
        // Built once and shared by every update; the flag lands in SQLite as 1 or 0.
        contentValues.put("selected", selected);

        try {
            Iterator iterator = ids.iterator();
            while (iterator.hasNext()) {
                long bookmarkId = (Long) iterator.next();
                String selection = "_id=?";
                String[] selectionArray = new String[]{"" + bookmarkId};
                // The bare contentUri is unmatched by the provider, so the _id=? selection alone
                // picks the row. Each id triggers its own change notification.
                resolver.update(ManageBookmarksProvider.contentUri, contentValues, selection, selectionArray);
            }
        } catch (Exception error) {
            Logger.warn(error, "[ManageBookmarks.setSelected] state: '%b'.", selected);
        }
    }
}
