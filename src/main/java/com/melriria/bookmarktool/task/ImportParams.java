package com.melriria.bookmarktool.task;

import android.content.Context;

import com.melriria.bookmarktool.data.Bookmark;

/**
 * Arguments for BookmarkImportTask; type selects the target store (0, 1 or 2).
 */
public class ImportParams {
    public Context context;
    public Bookmark bookmark;
    public byte type;

    public ImportParams(Context context, Bookmark bookmark, byte type) {
        this.context = context;
        this.bookmark = bookmark;
        this.type = type;
    }

    public static ImportParams of(Context context, Bookmark bookmark, byte type) {
        return new ImportParams(context, bookmark, type);
    }
}
