/*
 * Turns a bookmark cursor into the account list and bookmark list that a screen shows, off the
 * main thread. The input CursorResult carries the cursor, folder id, kind and mode. The output
 * CursorResult carries a success flag and the two lists. With mode 0 and no folder, rows collapse
 * to one entry per distinct account name; otherwise each row becomes one bookmark. The cursor is
 * closed when the walk finishes or is cancelled.
 */
package com.melriria.bookmarktool.task;

import android.database.Cursor;
import android.database.StaleDataException;
import android.os.AsyncTask;

import com.melriria.bookmarktool.data.AccountItem;
import com.melriria.bookmarktool.data.AccountItemBuilder;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.data.BookmarkAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import logging.Logger;

public class CursorLoadTask extends AsyncTask<CursorResult, Void, CursorResult> {
    @Override
    protected CursorResult doInBackground(CursorResult... params) {
        Cursor cursor = params[0].cursor;
        Long folderId = params[0].folderId;
        int kind = params[0].kind;
        byte mode = params[0].mode;

        // A missing or closed cursor gives success false with empty lists instead of an exception.
        if (cursor == null || cursor.isClosed()) {
            return new CursorResult(false, new ArrayList<AccountItem>(0), new LinkedList<Bookmark>());
        }

        int id, originalId, title, url, selected, folder, parent, accountName, accountType;

        id = cursor.getColumnIndex("_id");
        originalId = cursor.getColumnIndex("original_id");
        title = cursor.getColumnIndex("title");
        url = cursor.getColumnIndex("url");
        selected = cursor.getColumnIndex("selected");
        folder = cursor.getColumnIndex("folder");
        parent = cursor.getColumnIndex("parent");
        accountName = cursor.getColumnIndex("account_name");
        accountType = cursor.getColumnIndex("account_type");
        List<Bookmark> bookmarks = new ArrayList<Bookmark>(100);
        // track holds the account names already emitted; add returning false is what filters out
        // duplicates.
        Set<String> track = new HashSet<String>();
        ArrayList<AccountItem> accounts = new ArrayList<AccountItem>(3);
        // The local account is always listed first at the top level
        if (kind == BookmarkAdapter.typeBookmark && mode == 0 && folderId == null) {
            // Pre-adding null makes rows with no account name count as the Local entry just
            // listed, so they are not added twice. Example: names null, a, null, a give Local then
            // a. When this block is skipped, the first row with a null name is listed as Local
            // instead.
            track.add(null);
            accounts.add(AccountItem.create(1, "Local", null));
            bookmarks.add(AccountItemBuilder.create().setId(1L).setOriginalId(1L).setUrl(null)
                    .setTitle("Local").setFolder(1).setParent(0)
                    .build());
        }

        try {
            Logger.debug("[doInBackground] folderId: %d, cursor length: %d.", folderId, cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                if (isCancelled()) {
                    cursor.close();

                    return new CursorResult(false, new ArrayList<AccountItem>(0), new LinkedList<Bookmark>());
                }

                switch (mode) {
                    case 0:
                        if (folderId == null) {
                            // If we have not seen this account-name yet, pack it as an item
                            if (track.add(cursor.getString(accountName))) {
                                // The account item takes its id from original_id, while the
                                // matching bookmark keeps both ids and uses the account name, or
                                // Local, as its title.
                                accounts.add(AccountItem.create(cursor.getInt(originalId),
                                        cursor.getString(accountName) == null ? "Local" : cursor.getString(accountName),
                                        cursor.getString(accountType)));
                                bookmarks.add(AccountItemBuilder.create()
                                        .setId(cursor.getLong(id)).setOriginalId(cursor.getLong(originalId))
                                        .setUrl(cursor.getString(url)).setTitle(cursor.getString(accountName) == null ? "Local" : cursor.getString(accountName))
                                        .setFolder(cursor.getInt(folder)).setParent(cursor.getInt(parent))
                                        .build());
                            }
                        } else {
                            // Inside a folder every row is kept, with its selected flag. The
                            // parent column is read only in mode 0.
                            bookmarks.add(AccountItemBuilder.create()
                                    .setId(cursor.getLong(id)).setOriginalId(cursor.getLong(originalId))
                                    .setUrl(cursor.getString(url)).setTitle(cursor.getString(title))
                                    .setFolder(cursor.getInt(folder)).setParent(cursor.getInt(parent))
                                    .setSelected(cursor.getInt(selected) == 1)
                                    .build());
                        }
                        break;
                    // Modes 1 and 2 build identical items, without the parent column.
                    case 1:
                        bookmarks.add(AccountItemBuilder.create()
                                .setId(cursor.getLong(id)).setOriginalId(cursor.getLong(originalId))
                                .setUrl(cursor.getString(url)).setFolder(cursor.getInt(folder)).setTitle(cursor.getString(title))
                                .setSelected(cursor.getInt(selected) == 1)
                                .build());
                        break;
                    case 2:
                        bookmarks.add(AccountItemBuilder.create()
                                .setId(cursor.getLong(id)).setOriginalId(cursor.getLong(originalId))
                                .setUrl(cursor.getString(url)).setFolder(cursor.getInt(folder)).setTitle(cursor.getString(title))
                                .setSelected(cursor.getInt(selected) == 1)
                                .build());
                        break;
                }
                cursor.moveToNext();
            }
        } catch (StaleDataException e) {
            Logger.error(e, "Cursor was closed on us");
            return new CursorResult(false, new ArrayList<AccountItem>(0), new LinkedList<Bookmark>());
        } catch (IllegalStateException e) {
            Logger.error(e, "Cursor was closed on us");
            return new CursorResult(false, new ArrayList<AccountItem>(0), new LinkedList<Bookmark>());
        }

        cursor.close();

        // An empty result is replaced by one placeholder with folder value 2 and empty url and
        // title, so callers always get at least one bookmark.
        if (bookmarks.isEmpty()) {
            bookmarks.add(new Bookmark(0L, 0L, "", "", 2, 0));
        }

        // On success the account list likewise always holds at least the Local entry.
        if (accounts.isEmpty()) {
            accounts.add(AccountItem.create(1, "Local", null));
        }

        return new CursorResult(true, accounts, bookmarks);
    }
}
