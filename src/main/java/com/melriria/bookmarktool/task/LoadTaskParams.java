/*
 * Bundles a Context, a Cursor and a byte type into one argument object; create passes its board
 * parameter through as the cursor field.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.database.Cursor;

public class LoadTaskParams {
	public Context context;
	public Cursor cursor;
	public byte type;
	
	public LoadTaskParams(Context context, Cursor cursor, byte type) {
		super();
		this.context = context;
		this.cursor = cursor;
		this.type = type;
	}

	public static LoadTaskParams create(Context context, Cursor board, byte type) {
		return new LoadTaskParams(context, board, type);
	}
}
