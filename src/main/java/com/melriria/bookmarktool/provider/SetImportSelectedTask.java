/*
 * Runnable that sets the selected flag on a list of ImportedBookmarks rows, one provider update
 * per _id, at background thread priority. ImportBookmarkHelper.startSetSelected starts it on its
 * own thread.
 */
package com.melriria.bookmarktool.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Process;

import logging.Logger;

import java.util.Iterator;
import java.util.List;

final class SetImportSelectedTask implements Runnable {
    final boolean selected;
    final List ids;
    final ContentResolver resolver;

    SetImportSelectedTask(boolean selected, List ids, ContentResolver resolver) {
        this.selected = selected;
        this.ids = ids;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // Lowers the priority of the thread running this task, which is the thread
        // ImportBookmarkHelper creates for it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ContentValues contentValues = new ContentValues();
        // One ContentValues is reused for every row. The boolean is stored by SQLite as 1 or 0.
        contentValues.put("selected", selected);
        try {
            final Iterator iterator = ids.iterator();
            while (iterator.hasNext()) {
                long bookmarkId = (Long) iterator.next();
                String selection = "_id=?";
                String[] selectionArgs = new String[]{"" + bookmarkId};
                resolver.update(BookmarkConstants.importContentUri, contentValues, selection, selectionArgs);
            }
        } catch (Exception error) {
            Logger.warn(error, "[ImportBookmarks.setSelected] state: '%b'.", selected);
        }
    }
}
