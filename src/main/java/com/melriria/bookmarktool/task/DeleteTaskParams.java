/*
 * Holds the Context and the byte mode that DeleteSystemBookmarksTask reads from its first
 * argument; mode picks the target store.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class DeleteTaskParams {
	public Context context;
	public byte mode;
	public DeleteTaskParams(Context context, byte mode) {
		this.context = context;
		this.mode = mode;
	}

	public static DeleteTaskParams create(Context context, byte mode) {
		return new DeleteTaskParams(context, mode);
	}}
