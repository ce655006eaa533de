package com.melriria.bookmarktool.task;

import android.content.Context;

/**
 * Inputs for JsonImportTask: context, JSON file path, and the folder id that receives the top
 * level.
 */
public class JsonImportParams {
    public Context context;
    public String path;
    public long folderId;

    public JsonImportParams(Context context, String path, long folderId) {
        this.context = context;
        this.path = path;
        this.folderId = folderId;
    }

    public static JsonImportParams of(Context context, String path, long folderId) {
        return new JsonImportParams(context, path, folderId);
    }
}
