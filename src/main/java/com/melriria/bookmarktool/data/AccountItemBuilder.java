/*
 * Fluent builder over a single Bookmark instance. Each setter writes one public field and returns
 * the builder, so calls chain, and build returns that same instance. Fields with no setter keep
 * Bookmark's defaults.
 */
package com.melriria.bookmarktool.data;

/**
 * Builds a Bookmark row step by step, one setter a field.
 */
public class AccountItemBuilder {
	/**
	 * Created with the builder and never replaced, so calling build twice returns the same object,
	 * and later setter calls still change it.
	 */
	private final Bookmark bookmark = new Bookmark();

	public static AccountItemBuilder create() {
		return new AccountItemBuilder();
	}

	public AccountItemBuilder setId(long id) {
		bookmark.id = id;
		return this;
	}

	public AccountItemBuilder setOriginalId(long originalId) {
		bookmark.originalId = originalId;
		return this;
	}

	public AccountItemBuilder setUrl(String url) {
		bookmark.url = url;
		return this;
	}

	public AccountItemBuilder setTitle(String title) {
		bookmark.title = title;
		return this;
	}

	public AccountItemBuilder setFolder(int folder) {
		bookmark.folder = folder;
		return this;
	}

	public AccountItemBuilder setParent(int parent) {
		bookmark.parent = parent;
		return this;
	}

	public AccountItemBuilder setSelected(boolean selected) {
		bookmark.selected = selected;
		return this;
	}

	public AccountItemBuilder setAccountName(String accountName) {
		bookmark.accountName = accountName;
		return this;
	}

	public AccountItemBuilder setAccountType(String accountType) {
		bookmark.accountType = accountType;
		return this;
	}

	public Bookmark build() {
		return bookmark;
	}
}
