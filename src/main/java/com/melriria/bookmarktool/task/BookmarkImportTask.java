/*
 * Copies a tree of bookmarks from the app's import provider into a browser's bookmark store, off
 * the main thread. doInBackground creates a root folder from the account bookmark and maps that
 * bookmark's local id to the new row id in a SparseArray. It then calls importChildren, which
 * walks the import rows depth first and recurses into each folder. insertFolder and insertBookmark
 * pick the target provider and columns by the browser byte, and deleteFolder removes folders that
 * end up empty.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.melriria.bookmarktool.data.AccountItemBuilder;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.melriria.bookmarktool.billing.AppUtils;

import logging.Logger;

public class BookmarkImportTask extends AsyncTask<ImportParams, Integer, Boolean> {
    /**
     * Imports every non-deleted import row whose parent is parentID and returns how many bookmarks
     * were inserted beneath it. folderIDs must already map parentID to its target id. Each new
     * folder adds its own entry before the recursive call, so its children can resolve their
     * target parent. On cancellation the cursor is closed and the partial count is returned at
     * once; a null or closed cursor gives 0.
     */
    private static int importChildren(AsyncTask task, ContentResolver resolver, byte browser, SparseArray<Long> folderIDs, int parentID, String postfix, String folderName) {
        int count = 0;

        Logger.debug("[importBookmarks] localParentID: %d.", parentID);

        Cursor cursor = resolver.query(BookmarkConstants.importContentUri, BookmarkConstants.importColumns,
                "parent=? AND deleted=?",
                new String[]{parentID + "", "0"}, null);
        if (cursor != null && !cursor.isClosed()) {
            int _id, url, title, folder, selected;
            _id = cursor.getColumnIndex("_id");
            url = cursor.getColumnIndex("url");
            title = cursor.getColumnIndex("title");
            folder = cursor.getColumnIndex("folder");
            selected = cursor.getColumnIndex("selected");
            cursor.moveToFirst();

            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                if (task.isCancelled()) {
                    cursor.close();
                    return count;
                }

                if (cursor.getInt(folder) == 1) {
                    int sysParent;

                    sysParent = folderIDs.get(parentID).intValue();
                    long sysID = insertFolder(resolver, AccountItemBuilder.create()
                            .setUrl(cursor.getString(url)).setTitle(cursor.getString(title)).setFolder(1).setParent(sysParent)
                            .setAccountName(postfix).setAccountType(folderName).build(), browser);
                    Logger.debug("[importBookmarks] created folder sysID: %d, sysParent: %d, name: '%s', localID: %d.",
                            sysID, sysParent, cursor.getString(title), cursor.getInt(_id));
                    folderIDs.put(cursor.getInt(_id), sysID);

                    int result = importChildren(task, resolver, browser, folderIDs,
                            cursor.getInt(_id), postfix, folderName);
                    count += result;
                    // Folders that received nothing are removed again
                    if (result == 0) {
                        // Only browser 0 gets a real folder row from insertFolder, so only there
                        // is a row to delete; the map entry is dropped for every type. Example:
                        // folder A holding two selected bookmarks and an empty subfolder B gives a
                        // count of 2, with B inserted and then deleted.
                        if (browser == 0) deleteFolder(resolver, sysID);
                        folderIDs.remove(cursor.getInt(_id));

                        Logger.debug("[importBookmarks] deleted and removed from array.");
                    }
                } else{
                    // Unselected rows add nothing to the count, so a folder holding only
                    // unselected rows is rolled back as well.
                    if (cursor.getInt(selected) == 1) {
                        int sysParent = folderIDs.get(parentID).intValue();
                        Logger.debug("[importBookmarks] adding bookmark with sysParent: %d, name: '%s'.",
                                sysParent, cursor.getString(title));

                        // insertBookmark returns false for the provider errors it catches instead
                        // of throwing, so count grows only on a successful insert.
                        if (insertBookmark(resolver, AccountItemBuilder.create()
                                .setUrl(cursor.getString(url)).setTitle(cursor.getString(title)).setFolder(0).setParent(sysParent)
                                .setAccountName(postfix).setAccountType(folderName).build(), browser))
                            count++;
                    }
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Only browser type 0 writes a row, returning the id parsed from the inserted URI. Any other
     * type inserts nothing and returns the initial 1, which then becomes the parent id passed to
     * children. The title goes into both the url and title columns.
     */
    private static long insertFolder(ContentResolver resolver, Bookmark folderItem, byte browser) {
        long sysID = 1;

        switch (browser) {
            case 0: {
                ContentValues values = new ContentValues();
                values.put("url", folderItem.title);
                values.put("title", folderItem.title);
                values.put("folder", folderItem.folder);
                values.put("parent", folderItem.parent);
                values.put("account_name", folderItem.accountName);
                values.put("account_type", folderItem.accountType);
                values.put("dirty", 1);

                sysID = ContentUris.parseId(resolver.insert(BookmarkConstants.browserUri, values));
                break;
            }
        }

        return sysID;
    }

    private static void deleteFolder(ContentResolver resolver, long sysID) {
        resolver.delete(BookmarkConstants.browserUri, "_id=?", new String[]{sysID + ""});
    }

    /**
     * Type 0 keeps the parent and account columns. Types 1 and 2 store only url, title and a flag
     * column, so no folder structure is written there. Any other type writes nothing and still
     * returns true.
     */
    private static boolean insertBookmark(ContentResolver resolver, Bookmark bookmarkItem, byte browser) {
        try {
            ContentValues values = new ContentValues();
            switch (browser) {
                case 0: {
                    values.put("url", bookmarkItem.url);
                    values.put("title", bookmarkItem.title);
                    values.put("folder", bookmarkItem.folder);
                    values.put("parent", bookmarkItem.parent);
                    values.put("account_name", bookmarkItem.accountName);
                    values.put("account_type", bookmarkItem.accountType);
                    values.put("dirty", 1);

                    resolver.insert(BookmarkConstants.browserUri, values);
                    break;
                }
                case 1: {
                    values.put("url", bookmarkItem.url);
                    values.put("title", bookmarkItem.title);
                    values.put("bookmark", 1);

                    resolver.insert(BookmarkConstants.chromeUri, values);
                    break;
                }
                case 2: {
                    values.put("url", bookmarkItem.url);
                    values.put("title", bookmarkItem.title);
                    values.put("bookmark_type", 1);

                    resolver.insert(BookmarkConstants.sBrowserUri, values);
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.error(e, "Unable to insert bookmark");
            return false;
        } catch (IllegalStateException e) {
            Logger.error(e, "Unable to insert bookmark");
            return false;
        } catch (SQLiteException e) {
            Logger.error(e, "Unable to insert bookmark");
            return false;
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(ImportParams... params) {
        Logger.info("[doInBackground] Trying to import bookmarks.");

        Context context = params[0].context;
        Bookmark account = params[0].bookmark;
        byte browserType = params[0].type;
        long rootFolder;
        int localRootFolderID;

        SparseArray<Long> folderIDs = new SparseArray<Long>();

        try {
            // An IllegalArgumentException from the provider or a NullPointerException from a null
            // insert result ends the task with false before any import row is read.
            rootFolder = insertFolder(context.getContentResolver(), account, browserType);
        } catch (IllegalArgumentException e) {
            Logger.error(e, "Can't import bookmarks when no compatible database is found");
            return false;
        } catch (NullPointerException e) {
            Logger.error(e, "Unable to create folder");
            return false;
        }
        Logger.debug("[doInBackground] Rootfolder id: %d, name: '%s'.", rootFolder, account.title);

        try {
            localRootFolderID = AppUtils.toInt(account.id);
            folderIDs.put(localRootFolderID, rootFolder);

            int result = importChildren(this, context.getContentResolver(), browserType,
                    folderIDs, localRootFolderID, account.accountName, account.accountType);

            // Importing nothing, for instance when no row was selected, reports false even though
            // the root folder row stays in place.
            return result > 0;
        } catch (IllegalArgumentException e) {
            Logger.error(e, "Importing bookmark failed");
            return false;
        } catch (NullPointerException e) {
            Logger.error(e, "Unable to create folder");
            return false;
        } catch (SQLiteException e) {
            Logger.error(e, "Database not ready");
            return false;
        }
    }

}
