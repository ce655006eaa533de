/*
 * Background count bound to one adapter; a non-null count overwrites the adapter's selected count,
 * while null keeps the old value.
 */
package com.melriria.bookmarktool.data;

import logging.Logger;
import com.melriria.bookmarktool.task.CountSelectedTask;

class SelectedCountTask extends CountSelectedTask {
	final BookmarkAdapter adapter;

	SelectedCountTask(BookmarkAdapter a) {
		super();
		adapter = a;
	}

	protected void applyCount(Integer count) {
		if (count != null) {
			adapter.setSelectedCount(count);
			Logger.info("[GetSelectedCountTask] Selected count: %d.", count);
		}		
	}

	@Override
	protected void onPostExecute(Integer result) {
		applyCount(result);
	}
}
