/*
 * Carries out pending deletions in a system bookmark store. Every row flagged deleted=1 in the
 * manage provider is applied to the store chosen by mode (0, 1 or 2), matching the row's
 * original_id against _ID in that store. The task returns false when the query yields no cursor or
 * the task is cancelled. Otherwise it returns true once the loop ends, however many rows the
 * target actually changed.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.melriria.bookmarktool.provider.BookmarkConstants;

import logging.Logger;

public class DeleteSystemBookmarksTask extends AsyncTask<DeleteTaskParams, Integer, Boolean> {
	@Override
	protected Boolean doInBackground(DeleteTaskParams... CTPs) {
		Logger.info("[doInBackground] Trying to delete system bookmarks.");
		Context context = CTPs[0].context;
		byte mode = CTPs[0].mode;
		
		Cursor cursor;
		
		ContentValues updateValues = new ContentValues();
		
		String[] projection = new String[] {
			"original_id",
			"folder",
		};
		
		String clause = "deleted=?";
		
		String[] values = new String[] {
			"1",
		};
		
		cursor = context.getContentResolver().query(BookmarkConstants.manageContentUri, projection, clause, values, null);
		
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		
		Logger.info("[doInBackground] Cursor length: %d.", cursor.getCount());
		
		int columnBookmarkId = cursor.getColumnIndex("original_id");
		int columnFolder = cursor.getColumnIndex("folder");
		
		// The same values serve every soft-delete in mode 0: deleted and dirty are both set to 1.
		updateValues.put("deleted", "1");
		updateValues.put("dirty", "1");
		
		// An empty result skips the loop and still returns true.
		if (cursor.moveToFirst()) {
			while (!cursor.isClosed() && !cursor.isAfterLast()) {
				// Cancellation is checked once per row, so rows handled before it stay changed in
				// the target store.
				if (isCancelled()) {
					cursor.close();
					
					return false;
				}
				
				switch (mode) {
				case 0:
					// Folders (folder >= 0) are only marked as deleted, other rows are removed
					if (cursor.getInt(columnFolder) >= 0) {
						clause = BaseColumns._ID + "=?";
						values = new String[] {
							"" + cursor.getLong(columnBookmarkId),
						};
						context.getContentResolver().update(BookmarkConstants.browserUri, updateValues, clause, values);
					} else {
						clause = BaseColumns._ID + "=?";
						values = new String[] {
							"" + cursor.getLong(columnBookmarkId),
						};
						
						context.getContentResolver().delete(BookmarkConstants.browserUri, clause, values);
					}
					break;

				// Modes 1 and 2 always remove the row, with no folder check.
				case 1:
					clause = BaseColumns._ID + "=?";
					values = new String[] {
						"" + cursor.getLong(columnBookmarkId),
					};
					
					context.getContentResolver().delete(BookmarkConstants.chromeUri, clause, values);
					break;

				case 2:
					clause = BaseColumns._ID + "=?";
					values = new String[] {
							"" + cursor.getLong(columnBookmarkId),
					};
					context.getContentResolver().delete(BookmarkConstants.sBrowserUri, clause, values);
					break;
				// Any other mode leaves the target untouched but still walks every row.
				default:
				}
				// Stops if the cursor was closed while handling the row, so moveToNext is never
				// called on a closed cursor.
				if(cursor.isClosed()){
					break;
				}
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return true;
	}
}
