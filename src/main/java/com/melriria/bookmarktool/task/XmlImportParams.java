/*
 * Bundles the context, the backup file path and the target folder id for XmlImportTask, which
 * reads only the first element of its params array.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

/**
 * Xml 導入任務參數
 */
public class XmlImportParams {
    public Context context;
    public String path;
    public long folderId;

    public XmlImportParams(Context context, String path, long folderId) {
        this.context = context;
        this.path = path;
        this.folderId = folderId;
    }

    public static XmlImportParams create(Context context, String path, long folderId) {
        return new XmlImportParams(context, path, folderId);
    }
}
