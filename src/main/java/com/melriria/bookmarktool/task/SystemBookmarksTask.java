/*
 * Copies every row of a bookmarks cursor into storage through ManageBookmarkHelper.insertBookmark,
 * on a background thread. doInBackground takes the context, cursor and type from the first
 * LoadTaskParams. It reads each row's id, url and title plus columns picked by type into one
 * Bookmark, and inserts it. The result is false for a null cursor, cancellation, a null insert
 * result or a caught cursor or database error. It is true when every row was inserted, the cursor
 * was empty or it arrived already closed.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.ManageBookmarkHelper;

import logging.Logger;

public class SystemBookmarksTask extends AsyncTask<LoadTaskParams, Integer, Boolean> {
	@Override
	protected Boolean doInBackground(LoadTaskParams... LTPs) {
		Logger.info("[doInBackground] loading system bookmarks.");
		
		// Only the first params object is read; any further ones are ignored.
		Context context = LTPs[0].context;
		Cursor cursor = LTPs[0].cursor;
		byte type = LTPs[0].type;
		
		if (cursor == null) {
			Logger.warn("System bookmarks cursor is null, no bookmarks available.");
			return false;
		}
		
		// A closed cursor is reported as success without reading anything, so a second run over
		// the same cursor inserts nothing.
		if (cursor.isClosed()) {
			Logger.warn("System bookmarks already loaded");
			return true;
		}
		
		Logger.warn("System bookmark type: '%d', cursor length: '%d', column count: '%d'.", type, cursor.getCount(), cursor.getColumnCount());
		
		// The empty cursor is closed here because the finally block below is not reached on this
		// path.
		if (cursor.getCount() == 0) {
			cursor.close();
			
			return true;
		}
		
		// getColumnIndex gives -1 for a missing column, and of these indices only the folder one
		// is tested before use, in case 0.
		int columnBookmarkId = cursor.getColumnIndex(BaseColumns._ID);
		int columnTitle = cursor.getColumnIndex("title");
		int columnUrl = cursor.getColumnIndex("url");
		int columnFolder = cursor.getColumnIndex("folder");
		int columnParent = cursor.getColumnIndex("parent");
		int columnAccountName = cursor.getColumnIndex("account_name");
		int columnAccountType = cursor.getColumnIndex("account_type");
		int columnBookmark = cursor.getColumnIndex("bookmark");
		int columnBookmarkType = cursor.getColumnIndex("bookmark_type");
		
		try {
			// One Bookmark is refilled for every row, so a field the current type does not set
			// keeps its value from construction or from the previous row.
			Bookmark bookmark = new Bookmark();
		
			cursor.moveToFirst();
			
			// The isClosed test ends the loop if the cursor is closed while rows are still being
			// read.
			while (!cursor.isClosed() && !cursor.isAfterLast()) {
				if (isCancelled()) {
					cursor.close();
					return false;
				}
				
				bookmark.originalId = cursor.getLong(columnBookmarkId);
				bookmark.url = cursor.getString(columnUrl);
				bookmark.title = cursor.getString(columnTitle);
				
				// Type 1 adds the bookmark column and forces folder to 0, type 2 adds
				// bookmark_type and forces folder to 0, and any other type copies only id, url and
				// title.
				switch (type) {
				case 0:
					// Folder, parent and account columns are copied only when the cursor has a
					// folder column.
					if (columnFolder > -1) {
						bookmark.folder = cursor.getInt(columnFolder);
						bookmark.parent = cursor.getInt(columnParent);
						bookmark.accountName = cursor.getString(columnAccountName);
						bookmark.accountType = cursor.getString(columnAccountType);
					}
					break;
					
				case 1:
					bookmark.bookmark = cursor.getInt(columnBookmark);
					bookmark.folder = 0;
					break;

				case 2:
					bookmark.bookmarkType = cursor.getInt(columnBookmarkType);
					bookmark.folder = 0;
					break;
				}
				
				// A null Uri from the insert ends the whole copy with false; rows inserted before
				// it are not removed here.
				if (null == ManageBookmarkHelper.insertBookmark(context.getContentResolver(), bookmark)) {
					cursor.close();
					return false;
				}
				
				cursor.moveToNext();
			}
		} catch (StaleDataException e) {
			Logger.warn(e, "Cursor was closed on us");
			return false;
		} catch (IllegalStateException e) {
			Logger.warn(e, "Cursor was closed on us");
			return false;
		} catch (CursorIndexOutOfBoundsException e) {
			Logger.error(e, "Weird error");
			return false;
		} catch (NullPointerException e) {
			Logger.warn(e, "Null pointer error.");
			return false;
		} catch (SQLiteException e) {
			Logger.warn(e, "Database error");
			return false;
		} finally {
			// Runs on every exit from the try block, including the early returns for cancellation
			// and a failed insert.
			cursor.close();
		}
		
		cursor.close();
		
		return true;
	}
}
