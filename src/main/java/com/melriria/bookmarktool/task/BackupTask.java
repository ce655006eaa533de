/*
 * Writes one browser's bookmarks from its content provider to a JSON array file in the
 * BookmarkBackup directory on external storage, on a background thread. The backup type chooses
 * the provider URI, the column set, the file name and which extra fields each object gets; unknown
 * types fall back to type 0. Each row becomes one object with _id, title, url, the type-specific
 * fields and a Base64 favicon or null. Every failure, an empty result and cancellation return
 * false; true comes only after the array has been ended and the writer closed.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.JsonWriter;

import logging.Logger;

import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.provider.BookmarkConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class BackupTask extends AsyncTask<BackupParams, Long, Boolean> {
    @Override
    protected Boolean doInBackground(final BackupParams... params) {
        return backupBookmarks(params);
    }

    /**
     * Only params[0] is read; any further parameters are ignored.
     */
    protected Boolean backupBookmarks(final BackupParams... params) {
        final Context context = params[0].context;
        final byte backupType = params[0].backupType;
        Cursor backupCursor = null;
        FileOutputStream outputStream;
        JsonWriter jsonWriter;
        File backupFile = null;

        final File backupDirectory = new File(Environment.getExternalStorageDirectory(), "BookmarkBackup");

        // 0: Android browser, 1: Chrome, 2: Samsung browser
        switch (backupType) {
            case 0:
                backupFile = new File(backupDirectory, "bookmarks.android.json");
                backupCursor = context.getContentResolver().query(BookmarkConstants.browserUri,
                        BookmarkConstants.androidBackupColumns,
                        null,
                        null,
                        "_id ASC");
                break;
            case 1:
                backupFile = new File(backupDirectory, "bookmarks.chrome.json");
                // Unlike the other two sources, this query keeps only rows whose bookmark column
                // equals 1.
                backupCursor = context.getContentResolver().query(BookmarkConstants.chromeUri,
                        BookmarkConstants.chromeBackupColumns,
                        "bookmark=?",
                        new String[]{"1"},
                        "_id ASC");
                break;
            case 2:
                backupFile = new File(backupDirectory, "bookmarks.samsung.json");
                backupCursor = context.getContentResolver().query(BookmarkConstants.sBrowserUri,
                        BookmarkConstants.samsungBackupColumns,
                        null,
                        null,
                        "_id ASC");
                break;
            // Unknown types use exactly the same file, URI and columns as type 0.
            default:
                backupFile = new File(backupDirectory, "bookmarks.android.json");
                backupCursor = context.getContentResolver().query(BookmarkConstants.browserUri,
                        BookmarkConstants.androidBackupColumns,
                        null,
                        null,
                        "_id ASC");
                break;
        }

        // No file has been opened yet, so a null, closed or empty cursor returns false without
        // creating or truncating any backup file.
        if (backupCursor == null || backupCursor.isClosed()) return false;
        else if (backupCursor.getCount() == 0) {
            backupCursor.close();
            return false;
        }

        int idCol;
        int titleCol;
        int urlCol;
        int faviconCol;
        int android_folderCol;
        int android_parentCol;
        int android_positionCol;
        int android_deletedCol;
        int android_accountNameCol;
        int android_accountTypeCol;
        int android_sourceIdCol;
        int android_versionCol;
        int android_createdCol;
        int android_modifiedCol;
        int android_dirtyCol;
        int android_sync1Col;
        int android_sync2Col;
        int android_sync3Col;
        int android_sync4Col;
        int android_sync5Col;
        int chrome_bookmarkCol;
        int chrome_createdCol;
        int chrome_dateCol;
        int chrome_visitsCol;
        int samsung_bookmarkTypeCol;
        int samsung_modifiedCol;

        // getColumnIndex returns -1 for a column the cursor lacks. The indexes for all three
        // source types are looked up whatever projection was used. "created" and "modified" each
        // resolve to the same index for both of their variables.
        idCol = backupCursor.getColumnIndex("_id");
        titleCol = backupCursor.getColumnIndex("title");
        urlCol = backupCursor.getColumnIndex("url");
        faviconCol = backupCursor.getColumnIndex("favicon");
        android_folderCol = backupCursor.getColumnIndex("folder");
        android_parentCol = backupCursor.getColumnIndex("parent");
        android_positionCol = backupCursor.getColumnIndex("position");
        android_deletedCol = backupCursor.getColumnIndex("deleted");
        android_accountNameCol = backupCursor.getColumnIndex("account_name");
        android_accountTypeCol = backupCursor.getColumnIndex("account_type");
        android_sourceIdCol = backupCursor.getColumnIndex("sourceid");
        android_versionCol = backupCursor.getColumnIndex("version");
        android_createdCol = backupCursor.getColumnIndex("created");
        android_modifiedCol = backupCursor.getColumnIndex("modified");
        android_dirtyCol = backupCursor.getColumnIndex("dirty");
        android_sync1Col = backupCursor.getColumnIndex("sync1");
        android_sync2Col = backupCursor.getColumnIndex("sync2");
        android_sync3Col = backupCursor.getColumnIndex("sync3");
        android_sync4Col = backupCursor.getColumnIndex("sync4");
        android_sync5Col = backupCursor.getColumnIndex("sync5");
        chrome_bookmarkCol = backupCursor.getColumnIndex("bookmark");
        chrome_createdCol = backupCursor.getColumnIndex("created");
        chrome_dateCol = backupCursor.getColumnIndex("date");
        chrome_visitsCol = backupCursor.getColumnIndex("visits");
        samsung_bookmarkTypeCol = backupCursor.getColumnIndex("bookmark_type");
        samsung_modifiedCol = backupCursor.getColumnIndex("modified");

        // The return value of mkdirs is ignored; the isDirectory check covers both a directory
        // that already existed and one created just now.
        backupDirectory.mkdirs();
        if (!backupDirectory.isDirectory()) {
            Logger.info("Unable to create backup directory.");
            backupCursor.close();
            return false;
        }

        try {
            // Opening a FileOutputStream this way truncates an existing backup file of the same
            // name.
            outputStream = new FileOutputStream(backupFile);
        } catch (final FileNotFoundException e) {
            Logger.error(e, "Can't open backup file for writing:");
            backupCursor.close();
            return false;
        }

        try {
            // The encoding is named explicitly so the file is UTF-8 whatever the platform default
            // is.
            jsonWriter = new JsonWriter(new OutputStreamWriter((outputStream), "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            Logger.error(e, "UTF-8 isn't a supported format for backup file:");
            backupCursor.close();
            AppUtils.closeQuietly(outputStream);
            return false;
        }

        jsonWriter.setIndent("  ");

        // The later empty indent replaces the two-space one, so the JSON is written without line
        // breaks or indentation.
        jsonWriter.setIndent("");
        try {
            jsonWriter.beginArray();
        } catch (final IOException e) {
            Logger.error(e, "Failed writing to backup file:");
            backupCursor.close();
            AppUtils.closeQuietly(outputStream);
            return false;
        }

        try {
            backupCursor.moveToFirst();
            // The loop also ends if the cursor gets closed while it runs. The cursor is known to
            // be non-empty here, so moveToFirst lands on a row.
            while (!backupCursor.isClosed() && !backupCursor.isAfterLast()) {
                // Cancellation is checked once per row; the stream is closed and false returned
                // with whatever was already written left in the file.
                if (isCancelled()) {
                    backupCursor.close();
                    AppUtils.closeQuietly(outputStream);
                    return false;
                }

                try {
                    jsonWriter.beginObject();

                    jsonWriter.name("_id").value(backupCursor.getLong(idCol));
                    jsonWriter.name("title").value(backupCursor.getString(titleCol));
                    jsonWriter.name("url").value(backupCursor.getString(urlCol));

                    switch (backupType) {
                        case 0:
                            // The Android-specific fields are written only when the cursor has a
                            // folder column; its presence is taken to mean the other Android
                            // columns are present too.
                            if (android_folderCol > -1) {
                                jsonWriter.name("folder").value(backupCursor.getInt(android_folderCol));
                                jsonWriter.name("parent").value(backupCursor.getInt(android_parentCol));
                                jsonWriter.name("position").value(backupCursor.getInt(android_positionCol));
                                jsonWriter.name("deleted").value(backupCursor.getInt(android_deletedCol));
                                jsonWriter.name("account_name").value(backupCursor.getString(android_accountNameCol));
                                jsonWriter.name("account_type").value(backupCursor.getString(android_accountTypeCol));
                                jsonWriter.name("sourceid").value(backupCursor.getString(android_sourceIdCol));
                                jsonWriter.name("version").value(backupCursor.getInt(android_versionCol));
                                jsonWriter.name("created").value(backupCursor.getLong(android_createdCol));
                                jsonWriter.name("modified").value(backupCursor.getLong(android_modifiedCol));
                                jsonWriter.name("dirty").value(backupCursor.getInt(android_dirtyCol));
                                jsonWriter.name("sync1").value(backupCursor.getString(android_sync1Col));
                                jsonWriter.name("sync2").value(backupCursor.getString(android_sync2Col));
                                jsonWriter.name("sync3").value(backupCursor.getString(android_sync3Col));
                                jsonWriter.name("sync4").value(backupCursor.getString(android_sync4Col));
                                jsonWriter.name("sync5").value(backupCursor.getString(android_sync5Col));
                            }
                            break;
                        case 1:
                            jsonWriter.name("bookmark").value(backupCursor.getInt(chrome_bookmarkCol));
                            jsonWriter.name("created").value(backupCursor.getLong(chrome_createdCol));
                            jsonWriter.name("date").value(backupCursor.getLong(chrome_dateCol));
                            jsonWriter.name("visits").value(backupCursor.getInt(chrome_visitsCol));
                            break;
                        case 2:
                            jsonWriter.name("bookmark_type").value(backupCursor.getInt(samsung_bookmarkTypeCol));
                            jsonWriter.name("modified").value(backupCursor.getLong(samsung_modifiedCol));
                            break;
                        default:
                            break;
                    }

                    // A null blob becomes JSON null. Otherwise the bytes are encoded with
                    // Base64.DEFAULT, which wraps lines, so the stored string contains newlines
                    // that JsonWriter escapes.
                    if (backupCursor.getBlob(faviconCol) == null) {
                        jsonWriter.name("favicon").nullValue();
                    } else {
                        jsonWriter.name("favicon").value(
                                Base64.encodeToString(backupCursor.getBlob(faviconCol), Base64.DEFAULT));
                    }

                    jsonWriter.endObject();
                } catch (final IOException e) {
                    Logger.warn(e, "Failed writing to backup file:");
                    backupCursor.close();
                    AppUtils.closeQuietly(outputStream);
                    return false;
                }

                backupCursor.moveToNext();
            }
        } catch (final StaleDataException e) {
            Logger.error(e, "Cursor was closed on us");
            AppUtils.closeQuietly(outputStream);
            return false;
        } catch (final IllegalStateException e) {
            Logger.error(e, "Cursor was closed on us");
            AppUtils.closeQuietly(outputStream);
            return false;
        }

        try {
            // Closing the JsonWriter also closes the OutputStreamWriter and file stream beneath
            // it, flushing buffered output; the file is complete only after this succeeds.
            jsonWriter.endArray();
            jsonWriter.close();
        } catch (final IOException e) {
            Logger.error(e, "Failed to close backup file:");
            backupCursor.close();
            AppUtils.closeQuietly(outputStream);
            return false;
        }

        // Reaching this point means every row was written and the file closed, so the backup
        // counts as successful.
        backupCursor.close();
        return true;
    }
}
