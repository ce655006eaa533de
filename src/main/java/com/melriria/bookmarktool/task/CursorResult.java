/*
 * Carries both the request and the reply of CursorLoadTask. The four-argument constructor fills
 * cursor, folder id, kind and mode. The three-argument constructor fills success and the two
 * lists. Each constructor leaves the other group null or zero.
 */
package com.melriria.bookmarktool.task;

import android.database.Cursor;

import com.melriria.bookmarktool.data.AccountItem;
import com.melriria.bookmarktool.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class CursorResult {
    public Boolean success;
    public Cursor cursor;
    public Long folderId;
    public int kind;
    public byte mode;
    public ArrayList<AccountItem> accounts;
    public List<Bookmark> bookmarks;

    public CursorResult(Cursor cursor, Long folderId, int kind, byte mode) {
        this.cursor = cursor;
        this.folderId = folderId;
        this.kind = kind;
        this.mode = mode;
    }

    public CursorResult(Boolean success, ArrayList<AccountItem> accountItems, List<Bookmark> bookmarkItems) {
        this.success = success;
        this.accounts = accountItems;
        this.bookmarks = bookmarkItems;
    }
}
