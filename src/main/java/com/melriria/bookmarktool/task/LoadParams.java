/*
 * Carries the caller's context and the target folder id into InternalBookmarksLoader, which reads
 * only the first instance it is given.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class LoadParams {
    public Context context;
    public long folderId;

    public LoadParams(Context context, long folderId) {
        this.context = context;
        this.folderId = folderId;
    }

    public static LoadParams create(Context context, long folderId) {
        return new LoadParams(context, folderId);
    }
}
