/*
 * Background load bound to one adapter. On completion it installs the loaded bookmarks, refreshes
 * the view and tells the adapter's listener, whether or not the load succeeded.
 */
package com.melriria.bookmarktool.data;

import logging.Logger;
import com.melriria.bookmarktool.task.CursorLoadTask;
import com.melriria.bookmarktool.task.CursorResult;

class LoadBookmarksTask extends CursorLoadTask {
	final BookmarkAdapter adapter;

	LoadBookmarksTask(BookmarkAdapter a) {
		super();
		adapter = a;
	}

	/**
	 * A null result is dropped without notifying the listener; a failed one leaves items
	 * unchanged.
	 */
	protected void applyResult(CursorResult result) {
		if (result != null) {
			if (result.success) {
				adapter.items = result.bookmarks;
				adapter.notifyDataSetChanged();
				adapter.listener.onBookmarksLoaded(result);
				Logger.info("[onPostExecute] Bookmarks loaded from our provider. Selected count: %d.", adapter.selectedCount);
			}
			else {
				Logger.info("[onPostExecute] Couldn't load bookmarks from our provider.");
				adapter.listener.onBookmarksLoaded(result);
			}
		}		
	}

	@Override
	protected void onPostExecute(CursorResult result) {
		applyResult(result);
	}
}
