/*
 * Bundles a context, a bookmark and a content URI into one object; create just calls the
 * constructor.
 */
package com.melriria.bookmarktool.data;

import android.content.Context;
import android.net.Uri;

public class ItemRequest {
	public Context context;
	public Bookmark item;
	public Uri uri;
	
	public ItemRequest(Context c, Bookmark b, Uri u) {
		context = c;
		item = b;
		uri = u;
	}
	
	public static ItemRequest create(Context c, Bookmark b, Uri u) {
		return new ItemRequest(c, b, u);
	}
}
