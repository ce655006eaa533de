/*
 * Restores bookmarks from a JSON backup that holds one array of flat objects. runImport resets two
 * static fields and then calls importNode once per object. importNode reads the fields and inserts
 * either a folder or a bookmark. idMap translates each folder's backup _id into its new row id, so
 * later children land under it; this needs each folder to come before its children. Any exception
 * stops the import and returns false.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseIntArray;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;
import com.melriria.bookmarktool.billing.AppUtils;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JsonImportTask extends AsyncTask<JsonImportParams, Integer, Boolean> {
    /**
     * Both fields are static, so every instance shares them; runImport resets them at the start of
     * each run.
     */
    private static boolean skipRoot;
    private static SparseIntArray idMap;

    private static void importNode(JsonReader reader, ContentResolver resolver, long rootFolder) throws Exception {
        Long _id = 0L;
        String url = null;
        String title = "";
        Integer folder = 0;
        Integer parent = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            // A null value left unread by one of the cases below is found and skipped here on the
            // next pass of the loop.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Fields may come in any order; keys other than the five handled below are skipped.
            switch (reader.nextName()) {
                case "_id":
                    _id = reader.nextLong();
                    break;
                case "title":
                    title = reader.nextString();
                    break;
                case "url":
                    // A null value is not consumed here, so the default stays and the check at the
                    // top of the loop skips the null.
                    if (reader.peek() != JsonToken.NULL)
                        url = reader.nextString();
                    break;
                case "folder":
                    if (reader.peek() != JsonToken.NULL)
                        folder = reader.nextInt();
                    break;
                case "parent":
                    if (reader.peek() != JsonToken.NULL)
                        parent = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        if (folder == 1) {
            // Only the first folder titled exactly Bookmarks is dropped. It gets no idMap entry,
            // so its children fall back to rootFolder through the default of idMap.get. Example:
            // Bookmarks with _id 1, Work with _id 2 and parent 1, then X with parent 2. Work goes
            // under rootFolder; if Work's new row gets id 57, X goes under 57.
            if (skipRoot && (title.compareTo("Bookmarks") == 0)) {
                skipRoot = false;
            } else {// insert as a new folder
                Uri folderUri = ImportBookmarkHelper.insertBookmark(resolver,
                        new Bookmark(url, title, 1, idMap.get(parent, AppUtils.toInt(rootFolder)), true));
                if (folderUri == null) {
                    throw new Exception("Failed to create new folder.");
                }
                idMap.put(AppUtils.toInt(_id), AppUtils.toInt(ContentUris.parseId(folderUri)));
                Logger.debug("Folder: id: %d, title '%s'.", idMap.get(parent), title);
            }
        } else {
            // insert as a new bookmark
            ImportBookmarkHelper.insertBookmark(resolver,
                    new Bookmark(url, title, 0, idMap.get(parent, AppUtils.toInt(rootFolder)), true));
            // A bookmark whose parent was never mapped goes straight into rootFolder.
            Logger.debug("Bookmark: parentID: %d, title '%s', url: '%s'.", idMap.get(parent), title, url);
        }
    }

    protected Boolean runImport(JsonImportParams... params) {
        FileInputStream fileInputStream;

        Context context = params[0].context.getApplicationContext();
        String path = params[0].path;
        long rootFolder = params[0].folderId;
        File backup = new File(path);
        // Resetting here keeps one run's folder mapping and skip flag from carrying into the next.
        idMap = new SparseIntArray();
        skipRoot = true;

        try {
            fileInputStream = new FileInputStream(backup);
        } catch (FileNotFoundException e) {
            Logger.error(e, "Can't open backup JSON file for reading:");
            return false;
        }

        JsonReader reader;
        try {
            reader = new JsonReader(new InputStreamReader(fileInputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error(e, "UTF-8 isn't a supported format for backup file:");
            return false;
        }

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                importNode(reader, context.getContentResolver(), rootFolder);
            }
            reader.endArray();
            reader.close();
        } catch (IOException e) {
            Logger.error(e, "Failed reading JSON file:");
            return false;
        } catch (Exception e) {
            Logger.error(e, "Failed db inserting bookmarks from JSON file:");
            return false;
        } finally {
            AppUtils.closeQuietly(reader);
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(JsonImportParams... params) {
        return runImport(params);
    }
}
