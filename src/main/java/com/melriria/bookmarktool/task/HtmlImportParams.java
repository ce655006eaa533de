/*
 * Bundles the context, file path and target folder id that HtmlImportTask reads from its first
 * parameter; of is a shorthand for the constructor.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class HtmlImportParams {
    public Context context;
    public String path;
    public long folderId;

    public HtmlImportParams(Context context, String path, long folderId) {
        this.context = context;
        this.path = path;
        this.folderId = folderId;
    }

    public static HtmlImportParams of(Context context, String path, long folderId) {
        return new HtmlImportParams(context, path, folderId);
    }
}
