/*
 * Central store of content URIs and column projections shared by the helpers and providers: three
 * URIs for external browser bookmark providers, the column sets used to read and back them up, and
 * the URIs and projections of this app's own import and manage providers.
 */
package com.melriria.bookmarktool.provider;

import android.net.Uri;

public class BookmarkConstants {
    public static final Uri browserUri = Uri.parse("content://com.android.browser/bookmarks");
    public static final Uri chromeUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    public static final Uri sBrowserUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
    /**
     * The sets differ in how a row marks a folder: folder and parent here, a bookmark flag or a
     * bookmark_type column in the next two.
     */
    public static final String[] androidColumns = {"_id", "title", "url", "folder", "parent", "account_name", "account_type"};

    public static final String[] browserBookmarkColumns = {"_id", "title", "url", "bookmark"};
    public static final String[] browserTypeColumns = {"_id", "title", "url", "bookmark_type"};
    public static final String[] androidBackupColumns = {"_id", "title", "url", "folder", "parent", "position", "deleted", "account_name", "account_type", "sourceid", "version", "created", "modified", "dirty", "sync1", "sync2", "sync3", "sync4", "sync5", "favicon"};
    public static final String[] chromeBackupColumns = {"_id", "url", "visits", "date", "bookmark", "title", "favicon", "created"};

    public static final String[] samsungBackupColumns = {"_id", "url", "title", "favicon", "created", "bookmark_type", "modified"};
    public static final String[] folderColumns = {"_id", "title", "url", "folder", "parent"};
    public static final String[] basicColumns = {"_id", "url", "title"};
    /**
     * These aliases read the provider classes' static fields, so a URI changed there is picked up
     * here without a second edit.
     */
    public static final Uri manageContentUri = ManageBookmarksProvider.contentUri;
    public static final Uri manageBookmarksUri = ManageBookmarksProvider.bookmarksUri;
    /**
     * importColumns must keep _id at index 0, because findOrInsertBookmarkId uses importColumns[0]
     * as its sort order.
     */
    public static final String[] importColumns = {"_id", "original_id", "title", "url", "folder", "parent", "account_name", "account_type", "selected"};

    public static final String[] manageBookmarkColumns = {"_id", "original_id", "title", "url", "folder", "bookmark", "selected"};
    public static final String[] manageTypeColumns = {"_id", "original_id", "title", "url", "folder", "bookmark_type", "selected"};
    public static final Uri importContentUri = ImportBookmarksProvider.contentUri;
    public static final Uri importBookmarksUri = ImportBookmarksProvider.bookmarksUri;

}
