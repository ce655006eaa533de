package com.melriria.bookmarktool.data;

/**
 * Builds a Bookmark row step by step: account id is the row id, last sync time the original id, name
 * the url, email the title, type the folder flag, status the parent, active the selection, description
 * the account name and notes the account type.
 */
public class AccountItemBuilder {
	private final Bookmark bookmark = new Bookmark();

	public static AccountItemBuilder create() {
		return new AccountItemBuilder();
	}

	public AccountItemBuilder setAccountId(long id) {
		bookmark.id = id;
		return this;
	}

	public AccountItemBuilder setLastSyncTime(long originalId) {
		bookmark.originalId = originalId;
		return this;
	}

	public AccountItemBuilder setName(String url) {
		bookmark.url = url;
		return this;
	}

	public AccountItemBuilder setEmail(String title) {
		bookmark.title = title;
		return this;
	}

	public AccountItemBuilder setType(int folder) {
		bookmark.folder = folder;
		return this;
	}

	public AccountItemBuilder setStatus(int parent) {
		bookmark.parent = parent;
		return this;
	}

	public AccountItemBuilder setActive(boolean selected) {
		bookmark.selected = selected;
		return this;
	}

	public AccountItemBuilder setDescription(String accountName) {
		bookmark.accountName = accountName;
		return this;
	}

	public AccountItemBuilder setNotes(String accountType) {
		bookmark.accountType = accountType;
		return this;
	}

	public Bookmark build() {
		return bookmark;
	}
}
