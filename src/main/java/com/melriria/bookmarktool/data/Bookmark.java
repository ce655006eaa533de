/*
 * Mutable record whose public fields mirror provider columns. It is filled by AccountItemBuilder,
 * by a constructor or field by field. Its only behavior is the selection flag, which isChecked and
 * toggleChecked read and flip.
 */
package com.melriria.bookmarktool.data;

/**
 * One bookmark or folder row, as the browsers' providers and the app's own tables hold it. folder is 1
 * for a folder, 0 for a bookmark and 2 for the placeholder row of an empty list.
 */
public class Bookmark {
	public long id;
	public long originalId;
	public long created;
	public long modified;
	public long historyCreated;
	public long date;
	public int folder;
	public int parent;
	public int position;
	public int deleted;
	public int version;
	public int dirty;
	public int bookmark;
	public int bookmarkType;
	public int visits;
	public String title;
	public String url;
	public String accountName;
	public String accountType;
	public String sourceId;
	public String sync1;
	public String sync2;
	public String sync3;
	public String sync4;
	public String sync5;
	public byte[] favicon;
	public byte[] thumbnail;
	public byte[] touchIcon;
	/**
	 * Selection state held only in memory; it matches none of the column fields above.
	 */
	public boolean selected;

	public Bookmark() {
	}

	/**
	 * Leaves id and originalId at 0.
	 */
	public Bookmark(String url, String title, int folder, int parent, boolean selected) {
		this.url = url;
		this.title = title;
		this.folder = folder;
		this.parent = parent;
		this.selected = selected;
	}

	/**
	 * Leaves selected false.
	 */
	public Bookmark(long id, long originalId, String title, String url, int folder, int parent) {
		this.id = id;
		this.originalId = originalId;
		this.title = title;
		this.url = url;
		this.folder = folder;
		this.parent = parent;
	}

	public boolean isChecked() {
		return selected;
	}

	/**
	 * Flips the selection and returns the new state.
	 */
	public boolean toggleChecked() {
		selected = !selected;
		return selected;
	}
}
