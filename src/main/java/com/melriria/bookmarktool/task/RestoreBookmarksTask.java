/*
 * Restores one JSON backup file into a browser's bookmark provider. importBackup picks the file
 * from the backup type, opens a JsonReader over it and passes each array element to readBookmark.
 * readBookmark parses the object into locals, chooses the target URI and columns by the same type,
 * and inserts the row, falling back to an update by _id on a constraint error. Every failure, from
 * a missing file to a provider error, ends as a logged false result, with no rollback of rows
 * already written.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import logging.Logger;
import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.provider.BookmarkConstants;

/**
 * 將JSON格式的備份文件導入到書籤數據庫
 */
public class RestoreBookmarksTask extends AsyncTask<ExportParams, Integer, Boolean> {
    /**
     * 讀取一個書籤並寫入數據庫
     *
     * @param reader 字符流讀取器
     * @param resolver 域解析器
     * @param backupType 備份的類型
     */
    private static void readBookmark(JsonReader reader, ContentResolver resolver, byte backupType) throws IOException {
        // Every field starts as null, so a key missing from the object is written to the row as
        // null.
        Long _id = null;
        String title = null;
        String url = null;
        Integer folder = null;
        Integer parent = null;
        Integer position = null;
        Integer deleted = null;
        String accountName = null;
        String accountType = null;
        String sourceId = null;
        Integer version = null;
        Long created = null;
        Long modified = null;
        Integer dirty = null;
        String sync1 = null;
        String sync2 = null;
        String sync3 = null;
        String sync4 = null;
        String sync5 = null;

        // Used only by the Chrome and Samsung paths, where each decides whether the object is
        // valid for that type.
        Integer bookmark = null;
        Integer bookmark_type = null;

        // Decoded bytes of the favicon key; stays null when the key is absent.
        byte[] favicon = null;
        // The element must be an object; anything else makes beginObject throw
        // IllegalStateException, which importBackup reports as a failure.
        reader.beginObject();
        // Each pass consumes one name and its value, keeping the reader aligned for the next key.
        while (reader.hasNext()) {
            // Reached when a case below left a JSON null value unread. Skipping it here keeps the
            // reader aligned before the next name, and the field stays null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Keys may come in any order. Unknown keys are skipped, so extra fields in a backup do
            // not stop the import.
            switch (reader.nextName()) {
                // nextLong throws NumberFormatException, a kind of IllegalArgumentException, for
                // text that is not a number, and importBackup then returns false.
                case "_id":
                    if (reader.peek() != JsonToken.NULL)
                        _id = reader.nextLong();
                    break;
                case "title":
                    if (reader.peek() != JsonToken.NULL)
                        title = reader.nextString();
                    break;
                case "url":
                    if (reader.peek() != JsonToken.NULL)
                        url = reader.nextString();
                    break;
                case "folder":
                    // nextInt likewise throws NumberFormatException for a fractional number or one
                    // outside int range.
                    if (reader.peek() != JsonToken.NULL)
                        folder = reader.nextInt();
                    break;
                case "parent":
                    if (reader.peek() != JsonToken.NULL)
                        parent = reader.nextInt();
                    break;
                case "position":
                    if (reader.peek() != JsonToken.NULL)
                        position = reader.nextInt();
                    break;
                case "deleted":
                    if (reader.peek() != JsonToken.NULL)
                        deleted = reader.nextInt();
                    break;
                case "account_name":
                    if (reader.peek() != JsonToken.NULL)
                        accountName = reader.nextString();
                    break;
                case "account_type":
                    if (reader.peek() != JsonToken.NULL)
                        accountType = reader.nextString();
                    break;
                // The key is lowercase sourceid, matching the column written below.
                case "sourceid":
                    if (reader.peek() != JsonToken.NULL)
                        sourceId = reader.nextString();
                    break;
                case "version":
                    if (reader.peek() != JsonToken.NULL)
                        version = reader.nextInt();
                    break;
                case "created":
                    if (reader.peek() != JsonToken.NULL)
                        created = reader.nextLong();
                    break;
                case "modified":
                    if (reader.peek() != JsonToken.NULL)
                        modified = reader.nextLong();
                    break;
                case "dirty":
                    if (reader.peek() != JsonToken.NULL)
                        dirty = reader.nextInt();
                    break;
                case "sync1":
                    if (reader.peek() != JsonToken.NULL)
                        sync1 = reader.nextString();
                    break;
                case "sync2":
                    if (reader.peek() != JsonToken.NULL)
                        sync2 = reader.nextString();
                    break;
                case "sync3":
                    if (reader.peek() != JsonToken.NULL)
                        sync3 = reader.nextString();
                    break;
                case "sync4":
                    if (reader.peek() != JsonToken.NULL)
                        sync4 = reader.nextString();
                    break;
                case "sync5":
                    if (reader.peek() != JsonToken.NULL)
                        sync5 = reader.nextString();
                    break;
                case "bookmark":
                    if (reader.peek() != JsonToken.NULL)
                        bookmark = reader.nextInt();
                    break;
                case "date":
                    // read and ignored
                    if (reader.peek() != JsonToken.NULL)
                        reader.nextLong();
                    break;
                case "visits":
                    // read and ignored
                    if (reader.peek() != JsonToken.NULL)
                        reader.nextInt();
                    break;
                case "bookmark_type":
                    if (reader.peek() != JsonToken.NULL)
                        bookmark_type = reader.nextInt();
                    break;
                case "favicon":
                    if (reader.peek() != JsonToken.NULL) {
                        final String encodedIcon = reader.nextString();
                        // Flag 0 is Base64.DEFAULT. Malformed text throws
                        // IllegalArgumentException, which importBackup reports as a failure.
                        favicon = Base64.decode(encodedIcon, 0);
                    }
                    break;
                default:
                    // skipValue consumes a whole nested object or array as well, not just a single
                    // value.
                    reader.skipValue();
                    break;
            }
        }

        // Consumes the closing brace, so the array loop in importBackup sees the next element.
        reader.endObject();
        // Filled per backup type below; only the keys put here are written to the row.
        final ContentValues values = new ContentValues();
        // Null only on paths that throw, so insert always receives a URI.
        Uri uri = null;

        // _id and title are required for every backup type. An object missing either aborts the
        // whole import, and rows written before it remain.
        if (_id != null && title != null) {
            switch (backupType) {
                case 1:
                    // Chrome rows need bookmark and write only title, url and bookmark; _id is not
                    // copied into the row.
                    if (bookmark != null) {
                        uri = BookmarkConstants.chromeUri;
                        values.put("title", title);
                        values.put("url", url);
                        values.put("bookmark", bookmark);
                    }
                    else {
                        throw new IllegalStateException("Must be a valid Chrome backup file");
                    }
                    break;
                case 0:
                    uri = BookmarkConstants.browserUri;
                    values.put("_id", _id);
                    values.put("title", title);
                    values.put("url", url);
                    // A missing folder key leaves folder null, and unboxing it throws
                    // NullPointerException, which importBackup turns into false. With a negative
                    // folder, only _id, title, url and favicon are written.
                    if (folder >= 0) {
                        // Example: folder 0 for a bookmark or 1 for a folder writes all these
                        // columns, and any missing one, such as position, is stored as null.
                        values.put("folder", folder);
                        values.put("parent", parent);
                        values.put("position", position);
                        values.put("deleted", deleted);
                        values.put("account_name", accountName);
                        values.put("account_type", accountType);
                        values.put("sourceid", sourceId);
                        values.put("version", version);
                        values.put("created", created);
                        values.put("modified", modified);
                        values.put("dirty", dirty);
                        values.put("sync1", sync1);
                        values.put("sync2", sync2);
                        values.put("sync3", sync3);
                        values.put("sync4", sync4);
                        values.put("sync5", sync5);
                    }
                    break;
                default:
                    // Type 2 and any unlisted value take this branch and must carry bookmark_type.
                    if (bookmark_type != null) {
                        uri = BookmarkConstants.sBrowserUri;
                        values.put("_id", _id);
                        values.put("title", title);
                        values.put("url", url);
                        values.put("bookmark_type", bookmark_type);
                        values.put("modified", modified);
                    } else {
                        throw new IllegalStateException("Must be a valid Samsung backup file");
                    }
                    break;
            }

            // Added for every type; an absent icon is written as null.
            values.put("favicon", favicon);

            try {
                // insert returns the new row's URI, which is not used.
                resolver.insert(uri, values);
            }
            catch (SQLiteConstraintException e) {
                Logger.debug("Bookmark exists so trying to update.");
                // _id is removed because it serves as the match key, not as a column to change.
                values.remove("_id");
                String[] selectionArgs = {"" + _id};
                // The same values are used, so fields absent from the backup overwrite existing
                // columns with null.
                resolver.update(uri , values, "_id=?", selectionArgs);
            }
        } else {
            throw new IllegalStateException("Not a valid backup file");
        }
    }

    /**
     * Runs on the calling thread; doInBackground only delegates here.
     */
    protected final Boolean importBackup(ExportParams... exportParams) {
        final Context context = exportParams[0].context;
        // Selects both the file name and the row format: 0 Android, 1 Chrome, 2 Samsung. Other
        // values read the Android file.
        final byte backupType = exportParams[0].backupType;

        // Backups are read from the BookmarkBackup folder at the root of external storage.
        final File backupDirectory = new File(Environment.getExternalStorageDirectory(), "BookmarkBackup");

        final File backupFile;
        switch (backupType) {
            case 1:
                // Example: type 1 reads BookmarkBackup/bookmarks.chrome.json, and readBookmark
                // writes to chromeUri.
                backupFile = new File(backupDirectory, "bookmarks.chrome.json");
                break;
            case 0:
                backupFile = new File(backupDirectory, "bookmarks.android.json");
                break;
            case 2:
                backupFile = new File(backupDirectory, "bookmarks.samsung.json");
                break;
            default:
                backupFile = new File(backupDirectory, "bookmarks.android.json");
                break;
        }

        FileInputStream backupStream;
        try {
            // A missing file or unreadable storage returns false before anything is written.
            backupStream = new FileInputStream(backupFile);
        }
        catch (FileNotFoundException e) {
            Logger.error(e, "Can't open backup file for reading:");
            return false;
        }

        JsonReader reader;
        try {
            // Java requires UTF-8 support, so this catch only satisfies the checked exception.
            reader = new JsonReader(new InputStreamReader(backupStream, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            Logger.error(e, "UTF-8 isn't a supported format for backup file:");
            return false;
        }

        try {
            // The file must be a top-level JSON array of bookmark objects.
            reader.beginArray();
            while (reader.hasNext()) {
                // Each object is written as soon as it is read, so a failure midway leaves the
                // earlier bookmarks imported.
                readBookmark(reader, context.getContentResolver(), backupType);
            }
            reader.endArray();

            reader.close();
        }
        catch (IOException e) {
            // Also catches MalformedJsonException, the IOException subclass that JsonReader throws
            // for broken JSON syntax.
            Logger.error(e, "Failed reading backup file:");
            return false;
        }
        catch (IllegalArgumentException e) {
            // ContentResolver.insert throws this when no provider matches the URI.
            Logger.error(e, "Can't import bookmarks when no compatible database is found");
            // Also reached through NumberFormatException from a non-numeric field and through a
            // bad Base64 favicon.
            return false;
        }
        catch (IllegalStateException e) {
            // Also raised by JsonReader when a value has an unexpected type, and by the format
            // checks in readBookmark.
            Logger.error(e, "Not a valid backup file");
            return false;
        }
        catch (NullPointerException e) {
            // Among other causes, the unboxing of a missing folder value in an Android backup
            // lands here.
            Logger.error(e, "Something went wrong restoring bookmarks.");
            return false;
        }
        catch (SecurityException | SQLiteException e) {
            // The browser's provider refused the write or failed with an error other than the
            // duplicate handled in readBookmark.
            Logger.error(e, "Can't write bookmarks into the browser's database");
            return false;
        }
        finally {
            // Runs after every outcome, including the early returns from the catches, so the file
            // is always released.
            AppUtils.closeQuietly(reader);
        }

        // True means every object was read and written; an empty array also gives true and changes
        // nothing.
        return true;
    }

    @Override
    protected Boolean doInBackground(ExportParams... params) {
        return importBackup(params);
    }
}
