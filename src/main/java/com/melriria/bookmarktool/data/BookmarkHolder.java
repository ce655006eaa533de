package com.melriria.bookmarktool.data;

/**
 * bookmark starts as an empty Bookmark, and dialogType and pos start at 0.
 */
public class BookmarkHolder {
	public int pos;
	public Bookmark bookmark;
	public byte dialogType;
	
	public BookmarkHolder() {
		bookmark = new Bookmark();
		dialogType = 0;
	}
}
