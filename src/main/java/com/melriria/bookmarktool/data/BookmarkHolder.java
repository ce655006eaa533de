package com.melriria.bookmarktool.data;

/**
 * item starts as an empty Bookmark, and state and count start at 0.
 */
public class BookmarkHolder {
	public int count;
	public Bookmark item;
	public byte state;
	
	public BookmarkHolder() {
		item = new Bookmark();
		state = 0;
	}
}
