/*
 * Feeds a list of Bookmark rows to a list view and tracks which bookmarks are checked. Each change
 * is persisted through ManageBookmarkHelper or ImportBookmarkHelper, depending on type. A new
 * cursor given to swapCursor starts a LoadBookmarksTask with the current folder, type and mode.
 * That task's result replaces items and is forwarded to the hosting activity, which must be a
 * BookmarksLoadedListener. Folder navigation is a stack of folder ids; its top, together with
 * mode, shapes the SQL selection built by getWhereClause and getWhereClauseArgs. saveState and
 * restoreState carry the stack and the selected count across activity recreation.
 */
package com.melriria.bookmarktool.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import logging.Logger;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;
import com.melriria.bookmarktool.provider.ManageBookmarkHelper;
import com.melriria.bookmarktool.task.CursorResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BookmarkAdapter extends InflatingAdapter {
	/**
	 * Replaced wholesale by LoadBookmarksTask on a successful load. It is null until then;
	 * getCount, getItemAt and getCheckedItems treat null as empty.
	 */
	public List<Bookmark> items;
	BookmarksLoadedListener listener;

	/**
	 * Each adapter has its own, starting at 0. It selects the where clause: 0 browses folders, 1
	 * and 2 are flat filters.
	 */
	private byte mode;
	/**
	 * Compared against typeBookmark to pick ManageBookmarkHelper; any other value uses
	 * ImportBookmarkHelper.
	 */
	private int type;
	/**
	 * The head is the open folder; an empty stack means the root, where peek returns null.
	 */
	private LinkedList<Long> folderStack = new LinkedList<Long>();
	int selectedCount;
	/**
	 * Lets loadSelectedCount start its count query only once per adapter.
	 */
	private boolean needsCount;
	private ImageLoader imageLoader;
	private Cursor cursor = null;

	public static int typeBookmark = 0;
	public static int typeFolder = 1;
	
	/**
	 * Throws ClassCastException unless the activity implements BookmarksLoadedListener.
	 */
	public BookmarkAdapter(Activity activity, int type) {
		super(activity);
		this.type = type;
		selectedCount = 0;
		needsCount = true;
		imageLoader = ImageLoader.getInstance();
		mode = 0;
		bindListener(activity);
	}
	
	private void bindListener(Activity a) {
		try {
			listener = (BookmarksLoadedListener)a;
		}
		catch (ClassCastException ex ) {
			throw new ClassCastException(a.toString() + " must implement BookmarksLoadedListener");
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns Bookmark.folder directly, so folder must be 0, 1 or 2;
		// createView gives 2 the empty-row layout.
		return 3;
	}

	private void loadBookmarks() {
		// At the root folderStack.peek() is null, and that null is what the task receives as the
		// folder.
		new LoadBookmarksTask(this).execute(new CursorResult[] { new CursorResult(cursor, folderStack.peek(), type, mode) });
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	// Returns 0 when a bookmark was toggled, 1 when a folder was opened, 2 otherwise.
	public int toggleItem(View view, int i, long id) {
		int v = 2;
		switch (items.get(i).folder) {
		case 0: {
			// The checkbox was cached as a tag by createView, so the view must have been created
			// by this adapter.
			CheckBox cb = (CheckBox) view.getTag(R.id.bookmark_checkbox);
			cb.toggle();
			v = 0;
			// selectedCount follows the new checked state, and the change is written through the
			// helper that matches this adapter's type.
			if (items.get(i).toggleChecked()) {
				selectedCount++;
				if (type == BookmarkAdapter.typeBookmark)
					ManageBookmarkHelper.startSetSelected(view.getContext().getContentResolver(),
							new ArrayList<Long>(Arrays.asList(id)), true);
				else
					ImportBookmarkHelper.startSetSelected(view.getContext().getContentResolver(),
							new ArrayList<Long>(Arrays.asList(id)), true);
			} else {
				selectedCount--;
				if (type == BookmarkAdapter.typeBookmark)
					ManageBookmarkHelper.startSetSelected(view.getContext().getContentResolver(),
							new ArrayList<Long>(Arrays.asList(id)), false);
				else
					ImportBookmarkHelper.startSetSelected(view.getContext().getContentResolver(),
							new ArrayList<Long>(Arrays.asList(id)), false);
			}				
			break;
		}

		case 1: {
			if (type == BookmarkAdapter.typeBookmark)
				folderStack.push(items.get(i).originalId);
			else
				folderStack.push(items.get(i).id);			
			v = 1;
			break;
		}
		}
		return v;
	}

	@Override
	public View createView(LayoutInflater inflater, int i, ViewGroup parent) {
		View view = null;
		switch (items.get(i).folder) {
			case 0: {
				// Child views are stored as tags under their own ids, so bindItem and toggleItem
				// can reach them without findViewById.
				view = inflater.inflate(R.layout.manage_bookmark_listitem_bookmark, null);
				if (view != null) {
					ImageView favicon = (ImageView) view.findViewById(R.id.bookmark_favicon);
					TextView title = (TextView) view.findViewById(R.id.bookmark_title);
					TextView url = (TextView) view.findViewById(R.id.bookmark_url);
					CheckBox checkbox = (CheckBox)view.findViewById(R.id.bookmark_checkbox);
					view.setTag(R.id.bookmark_favicon, favicon);
					view.setTag(R.id.bookmark_title, title);
					view.setTag(R.id.bookmark_url, url);
					view.setTag(R.id.bookmark_checkbox, checkbox);
				} else {
					Logger.error("Error creating new bookmark view.");
				}
				break;
			}

			case 1: {
				view = inflater.inflate(R.layout.manage_bookmark_listitem_folder,
						null);
				if (view != null) {
					TextView text = (TextView) view
							.findViewById(R.id.folder_title);
					view.setTag(R.id.folder_title, text);
				} else {
					Logger.error("Error creating new folder view.");
				}
				break;
			}

			// Any other folder value gets the empty layout, with no tags set.
			default: {
				view = inflater.inflate(R.layout.manage_bookmark_listitem_empty,
						null);
				break;
			}
		}
		return view;
	}

	@Override
	public int getItemViewType(int i) {
		return items.get(i).folder;
	}
	
	public Bookmark getItemAt(int pos) {
		Bookmark b = null;
		// Returns null when items is not loaded yet or pos is past the end.
		if (items != null && pos < items.size()) {
			b = items.get(pos);
		}
		return b;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	@Override
	public long getItemId(int i) {
		return items.get(i).id;
	}

	public void setMode(byte m) {
		// Changing mode clears the selected count; setting the same mode keeps it.
		if (mode != m)
			setSelectedCount(0);
		mode = m;
	}

	public void loadSelectedCount(Activity a) {
		// Runs once per adapter. With a null activity the flag stays set, so a later call can
		// still start the count.
		if (needsCount) {
			if (a != null) {
				Pair<Context, Integer> p = Pair.create(a.getApplicationContext(), type);
				new SelectedCountTask(this).execute(p);
				needsCount = false;
			}
		}
	}

	public void selectAll(Context c) {
		// Counts from zero and requires items to be loaded. The result is the number of bookmark
		// rows (folder 0); for example, 3 bookmarks and 2 folders give 3, and folders are neither
		// marked nor sent.
		selectedCount = 0;
		List<Long> ids = new ArrayList<Long>(100);
		for (Bookmark b : items) {
			if (b.folder == 0) {
				b.selected = true;
				selectedCount++;
				ids.add(b.id);
			}
		}
		if (type == BookmarkAdapter.typeBookmark) 
			ManageBookmarkHelper.startSetSelected(c.getContentResolver(), ids, true);
		else
			ImportBookmarkHelper.startSetSelected(c.getContentResolver(), ids, true);

		notifyDataSetChanged();
	}

	public void changeCursor(Cursor cursor) {
		// The old cursor is closed only when swapCursor actually replaced it; passing the current
		// cursor returns null and closes nothing.
		Cursor c = swapCursor(cursor);
		if (c != null) {
			c.close();
		}
	}
		
	public void restoreState(Bundle state) {
		if (state != null) {
			long[] stack = state.getLongArray("com.melriria.bookmarktool.linkedlist");
			if (stack != null) {
				// saveState writes the stack bottom first, so pushing in array order puts the
				// saved top back at the head. For example, the stack [7,3] is saved as {3,7} and
				// rebuilt by pushing 3, then 7.
				for (long id : stack) {
					folderStack.push(id);
					Logger.info("[onRestoreInstanceState] restoring folder ID: %d.", id);
				}
			}
			selectedCount = state.getInt("com.melriria.bookmarktool.selectedcount", 0);
			Logger.info("[onRestoreInstanceState] selected count: %d.", selectedCount);
		}

	}
	
	public void bindItem(Bookmark b, int i, View view) {
		switch (b.folder) {
		case 0: {
			ImageView favicon = (ImageView) view.getTag(R.id.bookmark_favicon);
			if (favicon != null) {
				// The image key is the originalId as plain decimal text, with no URI scheme.
				imageLoader.displayImage("" + b.originalId, favicon);
			}
			
			TextView title = (TextView) view.getTag(R.id.bookmark_title);
			if (title != null) {
				title.setText(b.title);
			} else {
				Logger.warn("Error binding bookmark title.");
			}

			TextView url = (TextView) view.getTag(R.id.bookmark_url);
			if (title != null) {
				url.setText(b.url);
			} else {
				Logger.warn("Error binding bookmark url.");
			}
	
			CheckBox checkbox = (CheckBox) view
			.getTag(R.id.bookmark_checkbox);
			if (checkbox != null) {
				checkbox.setChecked(b.isChecked());
			} else {
				Logger.warn("Error binding bookmark checkbox state.");
			}
			break;
		}
		case 1: {
			TextView text = (TextView) view.getTag(R.id.folder_title);
			if (text != null) {
				text.setText(b.title);
			} else {
				Logger.warn("Error binding folder title.");
			}
			break;
		}
		default:
			break;
		}	
	}

	@Override
	public void bindView(Object o, int i, View view) {
		bindItem((Bookmark)o,i,view);
	}
	
	/**
	 * Only a different, non-null cursor starts a load. The previous cursor is returned for the
	 * caller to close; null means there was none or nothing changed.
	 */
	public Cursor swapCursor(Cursor cursor) {
		Cursor c = null;
		if (cursor != this.cursor) {
			c = this.cursor;
			this.cursor = cursor;
			if (cursor != null) {
				loadBookmarks();
			}
		} else {
			Logger.info("[swapCursor] cursor is the same.");
		}
		return c;
	}

	public Bookmark findFirstChecked() {
		Bookmark b = null;
		// Returns the first checked row in list order, or null when none is checked. Requires
		// items to be loaded.
		for (Bookmark r : items) {
			if (r.isChecked()) {
				b = r;
				break;
			}
		}
		return b;
	}

	public void setSelectedCount(int i) {
		selectedCount = i;
	}
	
	public void deselectAll(Context c) {
		// Every bookmark row id is sent as deselected, not only the checked ones.
		selectedCount = 0;
		List<Long> ids = new ArrayList<Long>(100);
		for (Bookmark b : items) {
			if (b.folder == 0) {
				b.selected = false;
				ids.add(b.id);
			}
		}
		if (type == BookmarkAdapter.typeBookmark) 
			ManageBookmarkHelper.startSetSelected(c.getContentResolver(), ids, false);
		else
			ImportBookmarkHelper.startSetSelected(c.getContentResolver(), ids, false);
	
		notifyDataSetChanged();
	}

	public void saveState(Bundle bundle) {
		long[] stack = new long[folderStack.size()];
		// Walks from the bottom of the stack to the top, so restoreState can rebuild it by pushing
		// in array order.
		Iterator<Long> itr = folderStack.descendingIterator();
		int k = 0;
	
		while (itr.hasNext()) {
			stack[k] = itr.next();
			Logger.info("[onSaveInstanceState] saving folder ID: %d.",
					stack[k]);
			k++;
		}
		
		bundle.putLongArray("com.melriria.bookmarktool.linkedlist", stack);
		Logger.info("[onSaveInstanceState] selected count: %d.",
				selectedCount);
	
		bundle.putInt("com.melriria.bookmarktool.selectedcount", selectedCount);
	}

	public List<Bookmark> getCheckedItems() {
		// Scans only while selectedCount is positive; otherwise the list is returned empty without
		// scanning.
		List<Bookmark> selections = new ArrayList<Bookmark>(selectedCount);
		if (items != null && items.size() > -1 && selectedCount > 0) {
			for (Bookmark b : items) {
				if (b.isChecked()) {
					selections.add(b);
				}
			}
		}
		return selections;
	}
	
	public String getWhereClause() {
		StringBuilder ret = new StringBuilder();			
		Logger.info("[getWhereClause] mCurrentFolderId: '%d'. Current Uri: '%d'.", folderStack.peek(), mode);
		// Placeholders must line up with getWhereClauseArgs for the same mode. At the root, mode 0
		// selects undeleted folders whose parent is 0 or null (args 0, 1, 0); inside a folder it
		// selects undeleted rows with that parent. Modes 1 and 2 filter on bookmark or
		// bookmark_type equal to 1, and any other mode yields null.
		switch (mode) {
		case 0: {
			if (folderStack.peek() == null) {
				ret.append("deleted=?").append(" AND ").append("folder=?").append(" AND (");
				ret.append("parent").append("=? OR ");
				ret.append("parent").append(" ISNULL OR ").append("parent").append(" IS NULL)");
			}
			else
				ret.append("deleted=?").append(" AND ").append("parent").append("=?");
			break;
		}
		case 1: {
			ret.append("deleted=?").append(" AND ").append("bookmark=?" + " ");
			break;
		}
		case 2: {
			ret.append("deleted=?").append(" AND ").append("bookmark_type=?" + " ");
			break;
		}
		default: {
			ret = null;
			break;
		}
		}
		return ret == null ? null : ret.toString();
	}

	public String[] getWhereClauseArgs() {
		String[] ret = null;
		switch (mode) {
		case 0: {
			if (folderStack.peek() == null) {
				// Three values for the three root placeholders: deleted 0, folder 1, parent 0.
				ret = new String[] { "0", "1", "0" };
			}
			else {
				Logger.info("[getWhereClauseArgs] mCurrentFolderId: %s.", folderStack.peek().toString());
				ret = new String[] { "0", folderStack.peek().toString() };
			}
			break;
		}
		case 1: {
			ret = new String[] { "0", "1" };	
			break;
		}
		case 2: {
			ret = new String[] { "0", "1" };	
			break;
		}
		}
		return ret;
	}

	public boolean handleBackPress() {
		boolean ret = true;
		Logger.info("[doBackButton] id: %d.", folderStack.peek());
		// Only folder browsing below the root consumes the back press; false leaves it to the
		// caller. No reload happens here.
		if (mode == 0 && folderStack.peek() != null)
			folderStack.pop();
		else 
			ret = false;
		return ret;
	}

	public void resetItems() {
		if (items != null) {
			items.clear();
			// Keeps items non-null with exactly one row; an unloaded list stays null.
			items.add(new Bookmark(0L, 0L, "", "", 2, 0));		
		}
		setSelectedCount(0);
		notifyDataSetChanged();		
	}
}
