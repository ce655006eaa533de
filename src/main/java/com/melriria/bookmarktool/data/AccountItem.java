/*
 * Plain mutable holder with public fields; create fills all three in one call and checks none of
 * the values.
 */
package com.melriria.bookmarktool.data;

/**
 * One account of the browser's bookmarks: its position in the list, its name and its type.
 */
public class AccountItem {
	public int index;
	public String name;
	public String type;

	public static AccountItem create(int index, String name, String type) {
		AccountItem item = new AccountItem();
		item.index = index;
		item.name = name;
		item.type = type;
		return item;
	}
}
