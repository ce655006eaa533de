/*
 * Checks BookmarkAdapter's folder stack and query modes, DeleteLocalFolderTask's recursive delete,
 * the provider's delete with a selection and BrowserTestTask's browser check, each called directly
 * rather than through the screen. Rows are seeded with the insert helper, which writes through
 * ManageBookmarkHelper and stores the assigned row id back on the Bookmark. Assertions then read
 * the manage content URI through TestHost.rows, using either a hand-written selection or the
 * adapter's own clause and args.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.data.BookmarkAdapter;
import com.melriria.bookmarktool.data.ItemRequest;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.melriria.bookmarktool.provider.ManageBookmarkHelper;
import com.melriria.bookmarktool.task.BrowserTestTask;
import com.melriria.bookmarktool.task.DeleteLocalFolderTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the Manage page: the folder levels and modes of the list, the folder delete, the
 * provider's delete and the browser check at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageRulesTest {
    @After
    public void tearDown() {
        // JUnit runs @After methods even when a test fails, so this reset happens after every test
        // here.
        TestHost.tearDown();
    }

    @Test
    public void folderLevelsSurviveSavedStateAndBackOnlyGoesUpInTheFolderMode() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkAdapter adapter = new BookmarkAdapter(activity, BookmarkAdapter.typeBookmark);
        Bundle state = new Bundle();
        // The long array is the stack of open folders, outermost first: 3 then 7, so the adapter
        // restores two levels deep with folder 7 showing.
        state.putLongArray("com.melriria.bookmarktool.linkedlist", new long[] {3, 7});
        state.putInt("com.melriria.bookmarktool.selectedcount", 2);
        adapter.restoreState(state);
        // With a folder open, the query keeps to undeleted rows (deleted=0) whose parent is the
        // last id in the stack.
        assertEquals("deleted=? AND parent=?", adapter.getWhereClause());
        assertArrayEquals(new String[] {"0", "7"}, adapter.getWhereClauseArgs());
        Bundle saved = new Bundle();
        // Saving writes back the same stack and selected count, so a restore then save round trip
        // loses nothing.
        adapter.saveState(saved);
        assertArrayEquals(new long[] {3, 7}, saved.getLongArray("com.melriria.bookmarktool.linkedlist"));
        assertEquals(2, saved.getInt("com.melriria.bookmarktool.selectedcount"));

        // Each back press pops one level and returns true; after 7 is popped, the parent argument
        // becomes 3.
        assertTrue(adapter.handleBackPress());
        assertArrayEquals(new String[] {"0", "3"}, adapter.getWhereClauseArgs());
        assertTrue(adapter.handleBackPress());
        // Popping the last level switches to the top-level query with three arguments, and a
        // further press has nothing to pop and returns false.
        assertArrayEquals(new String[] {"0", "1", "0"}, adapter.getWhereClauseArgs());
        assertFalse(adapter.handleBackPress());
        // A deleted top-level folder whose parent is null stays out; the browsers' two roots show.
        Bookmark gone = new Bookmark(null, "Gone", 1, 0, false);
        gone.originalId = 99;
        gone.deleted = 1;
        // The Bookmark is built with parent 0, so the null parent is written afterwards by an
        // update matched on original_id 99.
        ContentValues values = new ContentValues();
        values.putNull("parent");
        ManageBookmarkHelper.insertBookmark(activity.getContentResolver(), gone);
        activity.getContentResolver().update(BookmarkConstants.manageContentUri, values, "original_id=?",
                new String[] {"99"});
        // The count uses the adapter's own top-level clause and args, so it follows any change to
        // that query.
        assertEquals(2, rows(BookmarkConstants.manageContentUri, adapter.getWhereClause(),
                adapter.getWhereClauseArgs()).size());

        adapter.restoreState(state);
        // Switching mode clears the selected count that the bundle restored, from 2 to 0.
        adapter.setMode((byte) 1);
        assertEquals(0, adapter.getSelectedCount());
        new BookmarkAdapter(activity, BookmarkAdapter.typeFolder);
        // Mode 1 replaces the parent filter with a flat bookmark filter, so back finds no folder
        // level to pop and returns false even though a folder stack was just restored.
        assertEquals("deleted=? AND bookmark=? ", adapter.getWhereClause());
        assertFalse(adapter.handleBackPress());
        adapter.setMode((byte) 2);
        assertEquals("deleted=? AND bookmark_type=? ", adapter.getWhereClause());
        adapter.setMode((byte) 3);
        // Mode 2 filters on bookmark_type instead, and mode 3 returns a null clause, which a
        // content query treats as no filter at all.
        assertEquals(null, adapter.getWhereClause());
    }

    @Test
    public void folderDeleteMarksEveryLevelBelowItAndNothingBeside() {
        // Builds a tree: folder 10 at the top, folder 11 inside 10, bookmark 12 inside 11, and
        // bookmark 13 at the top beside 10.
        Bookmark outer = insert(10, 1, 0);
        insert(11, 1, 10);
        insert(12, 0, 11);
        insert(13, 0, 0);
        // The anonymous subclass gives the test a run method that calls deleteFolder directly on
        // the test thread.
        Boolean result = new DeleteLocalFolderTask() {
            Boolean run() {
                return deleteFolder(ItemRequest.create(RuntimeEnvironment.getApplication(), outer,
                        BookmarkConstants.manageContentUri));
            }
        }.run();
        assertTrue(result);
        // All three levels, folders 10 and 11 and bookmark 12, stay in the table but are marked
        // both deleted and dirty.
        assertEquals(3, rows(BookmarkConstants.manageContentUri, "deleted=? AND dirty=? AND original_id IN (10, 11, 12)",
                "1", "1").size());
        // Row 13 has the same parent as folder 10, so it is a sibling, and its deleted flag must
        // still read 0.
        assertEquals("0", rows(BookmarkConstants.manageContentUri, "original_id=?", "13").get(0).get("deleted"));
    }

    @Test
    public void aDeleteWithASelectionRemovesOnlyTheMatchingRows() {
        insert(10, 1, 0);
        insert(11, 0, 10);
        // The delete reports one row and removes only row 11; its parent folder 10 remains.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver()
                .delete(BookmarkConstants.manageBookmarksUri, "original_id=?", new String[] {"11"}));
        assertEquals(1, rows(BookmarkConstants.manageContentUri, "original_id=?", "10").size());
    }

    @Test
    public void browserCheckGoesOnPastAProviderThatRefusesAccess() throws Exception {
        TestHost.installBrowsers();
        // The browsers are installed first, and then a refusing provider is registered under the
        // com.android.browser authority, so the check has to get past that failure and still
        // report true.
        Robolectric.setupContentProvider(TestHost.RefusingProvider.class, "com.android.browser");
        assertTrue(new BrowserTestTask() {
            Boolean run() {
                return checkBrowsersAvailable(RuntimeEnvironment.getApplication());
            }
        }.run());
    }

    /**
     * Builds the URL and title from originalId and parses the new row's id from the returned URI,
     * so a caller can pass the Bookmark on, as the folder delete does with outer.
     */
    private static Bookmark insert(long originalId, int folder, int parent) {
        Bookmark bookmark = new Bookmark("https://example.com/" + originalId, "row " + originalId, folder, parent, false);
        bookmark.originalId = originalId;
        bookmark.id = ContentUris.parseId(ManageBookmarkHelper.insertBookmark(
                RuntimeEnvironment.getApplication().getContentResolver(), bookmark));
        return bookmark;
    }
}
