/*
 * Drives MainActivity's Manage page from launch under Robolectric. The tests open folders, select
 * bookmarks, open and share them, delete and then cancel or save, switch browsers, and go through
 * rotation and recreation. Each test steers the page with clicks and menu items and then waits
 * with idleMainUntil, waitForRows or waitForSelected, because list loading and selection writes
 * finish after the tap returns. manageMenu rebuilds the options menu so that item visibility can
 * be read, and deletionsPending reads the pending state from the Cancel item. Rows are checked by
 * title, and saved deletions are checked in the browser providers through TestHost.browserUri.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.click;
import static com.melriria.bookmarktool.TestHost.idleMainUntil;
import static com.melriria.bookmarktool.TestHost.manage;
import static com.melriria.bookmarktool.TestHost.rows;
import static com.melriria.bookmarktool.TestHost.titles;
import static com.melriria.bookmarktool.TestHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.melriria.bookmarktool.dialog.BookmarkListFragment;
import com.melriria.bookmarktool.provider.BookmarkConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The Manage page's jobs, from the app's start, on the stand-in browsers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageTest {
    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    static void pressBack(MainActivity activity) {
        // Dispatches a full down and up pair, as a key press would, so the activity's key handling
        // runs rather than a direct back call.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the Local folder of the Android browser's list. */
    static BookmarkListFragment openLocal(MainActivity activity) {
        BookmarkListFragment page = manage(activity);
        // Local is a top-level row of the Android browser's list, and waiting for its three
        // children confirms the folder has loaded before the caller acts.
        click(page, "Local");
        waitForRows(page, "News", "Example", "Wikipedia");
        return page;
    }

    static Menu manageMenu(MainActivity activity) {
        // A fresh menu is inflated and prepared on every call, so the visibility read always
        // reflects the activity's state at that moment.
        Menu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.menu_manage, menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Whether deletions are pending, as the user sees it: the Cancel item shows. */
    static boolean deletionsPending(MainActivity activity) {
        return manageMenu(activity).findItem(R.id.manage_menu_cancel).isVisible();
    }

    /** Waits until the app's table holds the selection that the tap sent on its own thread. */
    static void waitForSelected(int count) {
        // Polls the main looper until exactly count rows in the app's table have selected=1;
        // asserting straight after the tap would race that write.
        idleMainUntil(() -> rows(BookmarkConstants.manageContentUri, "selected=?", "1").size() == count);
    }

    static int centrePixel(ImageView view) {
        // Casts the favicon to BitmapDrawable, so any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void startListsTheBrowsersTopLevel() throws Exception {
        MainActivity activity = TestHost.launch().get();
        // At launch the spinner is on the Android browser and the action bar shows the spinner
        // layout.
        assertEquals("Android browser",
                ((Spinner) activity.spinnerActionBar.findViewById(R.id.accounts_spinner)).getSelectedItem());
        assertTrue(activity.getActionBar().getCustomView() == activity.spinnerActionBar);
        waitForRows(manage(activity), "Local", "user@example.com");
    }

    @Test
    public void foldersOpenAndBackGoesUpWithFavicons() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = openLocal(activity);
        ListView list = page.getListView();
        // Waits until a third row exists and rows 1 and 2 both have favicons, because the icons
        // can arrive after the rows.
        idleMainUntil(() -> list.getChildAt(2) != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.bookmark_favicon)).getDrawable() != null
                && ((ImageView) list.getChildAt(2).findViewById(R.id.bookmark_favicon)).getDrawable() != null);
        // Row 1's centre must equal this exact colour value, while row 2's centre only needs red
        // and green above 200 and blue below 100.
        assertEquals(0xFF1565C0, centrePixel(list.getChildAt(1).findViewById(R.id.bookmark_favicon)));
        int star = centrePixel(list.getChildAt(2).findViewById(R.id.bookmark_favicon));
        assertTrue(Color.red(star) > 200 && Color.green(star) > 200 && Color.blue(star) < 100);

        click(page, "News");
        waitForRows(page, "BBC News");
        // Each back press goes up one level, from News to Local's contents and then to the top,
        // where the account folder opens to Android.
        pressBack(activity);
        waitForRows(page, "News", "Example", "Wikipedia");
        pressBack(activity);
        waitForRows(page, "Local", "user@example.com");
        click(page, "user@example.com");
        waitForRows(page, "Android");
    }

    @Test
    public void selectedBookmarksOpenAndShare() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = openLocal(activity);
        Menu menu = manageMenu(activity);
        // With nothing selected, Open is hidden and Select all shows.
        assertFalse(menu.findItem(R.id.manage_menu_open).isVisible());
        assertTrue(menu.findItem(R.id.manage_menu_select_all).isVisible());

        click(page, "Example");
        // One selected bookmark makes Open appear, and Open starts an activity whose wrapped
        // intent views that bookmark's URL.
        assertTrue(manageMenu(activity).findItem(R.id.manage_menu_open).isVisible());
        shadowOf(activity).clickMenuItem(R.id.manage_menu_open);
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/", open.getDataString());

        click(page, "Wikipedia");
        menu = manageMenu(activity);
        // With two selected, Open is hidden while Share stays visible.
        assertFalse(menu.findItem(R.id.manage_menu_open).isVisible());
        assertTrue(menu.findItem(R.id.manage_menu_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.manage_menu_share);
        // The share activity does not start within the menu click, so the test polls for it before
        // reading the intent.
        idleMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Each selected bookmark appears as its title, a newline, its URL and a blank line, and
        // startsWith allows further text after the two entries.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Example\nhttps://example.com/\n\nWikipedia\nhttps://www.wikipedia.org/\n\n"));

        // Tapping Example again deselects it, which leaves one selection, so Open returns.
        click(page, "Example");
        assertTrue(manageMenu(activity).findItem(R.id.manage_menu_open).isVisible());
    }

    @Test
    public void selectAllAndDeselectAll() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = openLocal(activity);
        // Select all marks the two bookmarks in Local but not the News folder, hence a count of 2.
        shadowOf(activity).clickMenuItem(R.id.manage_menu_select_all);
        waitForSelected(2);
        Menu menu = manageMenu(activity);
        // Any selection shows Delete, and with two selected Open stays hidden.
        assertTrue(menu.findItem(R.id.manage_menu_delete).isVisible());
        assertFalse(menu.findItem(R.id.manage_menu_open).isVisible());
        shadowOf(activity).clickMenuItem(R.id.manage_menu_deselect_all);
        waitForSelected(0);
        assertFalse(manageMenu(activity).findItem(R.id.manage_menu_delete).isVisible());
    }

    @Test
    public void deletedBookmarksRevertOnCancelAndSaveOnDone() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = openLocal(activity);
        click(page, "Example");
        waitForSelected(1);
        shadowOf(activity).clickMenuItem(R.id.manage_menu_delete);
        // Delete hides the row at once and swaps in the custom action bar, with Cancel in the
        // menu.
        waitForRows(page, "News", "Wikipedia");
        assertTrue(activity.getActionBar().getCustomView() == activity.customActionBar);
        assertTrue(manageMenu(activity).findItem(R.id.manage_menu_cancel).isVisible());

        // Cancel brings the row back and restores the spinner bar.
        shadowOf(activity).clickMenuItem(R.id.manage_menu_cancel);
        idleMainUntil(() -> titles(page).contains("Example"));
        assertTrue(activity.getActionBar().getCustomView() == activity.spinnerActionBar);

        click(page, "Example");
        waitForSelected(1);
        shadowOf(activity).clickMenuItem(R.id.manage_menu_delete);
        waitForRows(page, "News", "Wikipedia");
        // Done saves the deletion to the browser's provider: row 3 gets deleted=1 while row 4
        // stays 0, and the spinner bar returns.
        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        idleMainUntil(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", rows(TestHost.browserUri("com.android.browser"), "_id=?", "3").get(0).get("deleted"));
        assertEquals("0", rows(TestHost.browserUri("com.android.browser"), "_id=?", "4").get(0).get("deleted"));
        assertTrue(activity.getActionBar().getCustomView() == activity.spinnerActionBar);
    }

    @Test
    public void backRevertsDeletionsAtTheTopLevel() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = manage(activity);
        click(page, "user@example.com");
        waitForRows(page, "Android");
        click(page, "Android");
        waitForSelected(1);
        shadowOf(activity).clickMenuItem(R.id.manage_menu_delete);
        idleMainUntil(() -> deletionsPending(activity) && !titles(page).contains("Android"));
        // The first back only leaves the account folder, and the deletion stays pending at the top
        // level.
        pressBack(activity);
        waitForRows(page, "Local", "user@example.com");
        assertTrue(deletionsPending(activity));
        // A second back at the top level reverts the pending deletion instead of finishing the
        // activity.
        pressBack(activity);
        idleMainUntil(() -> !deletionsPending(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void folderLongPressDeleteMarksItsTreeAndDoneSavesIt() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkListFragment page = openLocal(activity);
        // Long-press delete on position 0, the News folder, removes it from the list at once and
        // shows the success toast before anything is saved.
        page.onContextItemSelected(TestHost.contextItem(R.id.manage_context_menu_delete_folder, 0));
        waitForRows(page, "Example", "Wikipedia");
        assertEquals(activity.getString(R.string.delete_folder_success), ShadowToast.getTextOfLatestToast());
        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        idleMainUntil(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saving marks exactly two rows deleted in the Android browser, and those two are ids 2
        // and 5.
        assertEquals(2, rows(TestHost.browserUri("com.android.browser"), "deleted=?", "1").size());
        assertEquals(2, rows(TestHost.browserUri("com.android.browser"), "deleted=? AND _id IN (2, 5)", "1").size());
    }

    @Test
    public void chromeAndSamsungDeletionsRemoveTheRows() throws Exception {
        MainActivity activity = TestHost.launch().get();
        // Each entry holds the name TestHost.browserUri builds the provider URI from, the root
        // title that stays, and the bookmark to delete; spinner modes 1 and 2 index it from 0.
        String[][] browsers = {{"com.android.chrome.browser", "Chromium", "Kotlin"},
                {"com.sec.android.app.sbrowser.browser", "Samsung", "Galaxy Store"}};
        for (int mode = 1; mode <= 2; mode++) {
            String[] browser = browsers[mode - 1];
            TestHost.chooseBrowser(activity, mode);
            BookmarkListFragment page = manage(activity);
            waitForRows(page, browser[1], browser[2]);
            click(page, browser[2]);
            waitForSelected(1);
            shadowOf(activity).clickMenuItem(R.id.manage_menu_delete);
            waitForRows(page, browser[1]);
            // Resetting the toast keeps the second pass from being satisfied by the first pass's
            // success toast.
            ShadowToast.reset();
            activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
            idleMainUntil(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
            // For these two browsers the saved deletion removes the row outright, while the root
            // row still exists.
            assertEquals(0, rows(TestHost.browserUri(browser[0]), "title=?", browser[2]).size());
            assertEquals(1, rows(TestHost.browserUri(browser[0]), "title=?", browser[1]).size());
        }
    }

    @Test
    public void switchingBrowserListsItsBookmarks() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.chooseBrowser(activity, 1);
        waitForRows(manage(activity), "Chromium", "Kotlin");
        // Choosing spinner position 1 also sets navigationMode to 1.
        assertEquals(1, activity.navigationMode);
        TestHost.chooseBrowser(activity, 2);
        waitForRows(manage(activity), "Samsung", "Galaxy Store");
    }

    @Test
    public void rotationKeepsBrowserFolderSelectionAndDeletion() throws Exception {
        ActivityController<MainActivity> controller = TestHost.launch();
        MainActivity activity = controller.get();
        Spinner spinner = activity.spinnerActionBar.findViewById(R.id.accounts_spinner);
        TestHost.chooseBrowser(activity, 2);
        waitForRows(manage(activity), "Samsung", "Galaxy Store");
        // The spinner fetched before rotation still reads position 2 afterwards, and the list
        // shows the same browser's rows.
        controller.configurationChange(rotated(activity));
        assertEquals(2, spinner.getSelectedItemPosition());
        waitForRows(manage(activity), "Samsung", "Galaxy Store");

        TestHost.chooseBrowser(activity, 0);
        BookmarkListFragment page = manage(activity);
        waitForRows(page, "Local", "user@example.com");
        click(page, "Local");
        waitForRows(page, "News", "Example", "Wikipedia");
        click(page, "Example");
        waitForSelected(1);
        shadowOf(activity).clickMenuItem(R.id.manage_menu_delete);
        waitForRows(page, "News", "Wikipedia");
        // Wikipedia is selected after Example was deleted, so the table holds two selected rows,
        // one of them pending deletion.
        click(page, "Wikipedia");
        waitForSelected(2);

        controller.configurationChange(rotated(activity));
        // The activity instance is unchanged by the configuration change, and the folder level,
        // pending deletion and selection all carry through it.
        assertTrue(controller.get() == activity);
        assertEquals(0, spinner.getSelectedItemPosition());
        waitForRows(manage(activity), "News", "Wikipedia");
        assertTrue(deletionsPending(activity));
        assertTrue(manageMenu(activity).findItem(R.id.manage_menu_open).isVisible());
    }

    @Test
    public void recreationInsideAFolderReadsItFromTheBrowserAgain() throws Exception {
        ActivityController<MainActivity> controller = TestHost.launch();
        BookmarkListFragment page = openLocal(controller.get());
        click(page, "Example");
        waitForSelected(1);
        shadowOf(controller.get()).clickMenuItem(R.id.manage_menu_delete);
        waitForRows(page, "News", "Wikipedia");

        // Full recreation, unlike rotation, reads the folder from the browser again, so the
        // deleted Example returns and nothing is pending.
        controller.recreate();
        MainActivity activity = controller.get();
        waitForRows(manage(activity), "News", "Example", "Wikipedia");
        assertFalse(deletionsPending(activity));
    }

    static Configuration rotated(MainActivity activity) {
        // Copies the current configuration and swaps landscape for portrait; any other orientation
        // becomes landscape.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        return configuration;
    }
}
