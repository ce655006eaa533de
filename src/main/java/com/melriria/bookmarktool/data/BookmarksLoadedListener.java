/*
 * Callback the adapter's activity implements to receive load results.
 */
package com.melriria.bookmarktool.data;

import com.melriria.bookmarktool.task.CursorResult;

public interface BookmarksLoadedListener {
	public void onBookmarksLoaded(CursorResult result);
}
