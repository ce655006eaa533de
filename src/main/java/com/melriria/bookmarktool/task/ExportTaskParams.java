/*
 * Bundles the Context and the byte mode that ExportBookmarksTask reads; mode 0, 1 or 2 selects the
 * store to export.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class ExportTaskParams {
	public Context context;
	public byte mode;
	public ExportTaskParams(Context context, byte mode) {
		super();
		this.context = context;
		this.mode = mode;
	}

	public static ExportTaskParams create(Context context, byte mode) {
		return new ExportTaskParams(context, mode);
	}
}
