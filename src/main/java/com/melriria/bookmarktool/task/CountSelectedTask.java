/*
 * Counts the rows whose selected column is 1 in one of two bookmark content providers, on a
 * background thread, and returns that count as the task result. Only the first Pair is read: its
 * Context runs the query and its Integer picks the provider. A failed or missing query yields 0
 * instead of an error.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Pair;

import com.melriria.bookmarktool.data.BookmarkAdapter;
import com.melriria.bookmarktool.provider.BookmarkConstants;

import logging.Logger;

public class CountSelectedTask extends AsyncTask<Pair<Context, Integer>, Integer, Integer> {
	@Override
	protected Integer doInBackground(Pair<Context, Integer>... PCSs) {
		Context context = PCSs[0].first;
		int mode = PCSs[0].second;
		
		int selected = 0;
		
		Cursor cursor = null;
		
		// Assign projection
		String[] projection = new String[] {
			BaseColumns._ID,
		};

		// A mode equal to BookmarkAdapter.typeBookmark reads the manage URI; any other mode value
		// falls back to the import URI.
		Uri uri = mode == BookmarkAdapter.typeBookmark ? BookmarkConstants.manageContentUri : BookmarkConstants.importContentUri;
		
		String clause = "selected=?";
		
		String[] values = new String[] {
			"1",
		};
		
		try {
			// Exceptions from the query are only logged, which leaves cursor null so the check
			// below returns 0.
			cursor = context.getContentResolver().query(uri, projection, clause, values, null);
		} catch (Exception e) {
			Logger.warn(e, "Failed to get selected count. Mode: '%d'.", mode);
		}
		
		if (cursor == null || cursor.isClosed()) {
			return 0;
		}
		
		selected = cursor.getCount();
		
		Logger.info("[doInBackground] Cursor length: %d.", selected);
		
		cursor.close();
		
		return selected;
	}
}
