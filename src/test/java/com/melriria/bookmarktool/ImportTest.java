/*
 * Robolectric tests of the Import page, page 1 of MainActivity, driven through its buttons,
 * FilePickerActivity, dialogs and menus. importFile taps Import File, walks the picker by name and
 * returns the picker's result to MainActivity. renameImport answers the edit-folder prompt that a
 * new import raises. The tests then wait for rows in the import list, apply with Done and the
 * donate-warning dialog, and check the browser rows through TestHost.rows.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.click;
import static com.melriria.bookmarktool.TestHost.clickButton;
import static com.melriria.bookmarktool.TestHost.clickDialogButton;
import static com.melriria.bookmarktool.TestHost.idleMainUntil;
import static com.melriria.bookmarktool.TestHost.importPage;
import static com.melriria.bookmarktool.TestHost.rows;
import static com.melriria.bookmarktool.TestHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melriria.bookmarktool.dialog.ImportFragment;
import com.melriria.bookmarktool.provider.BookmarkConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Import page's jobs, from the app's start, on the stand-in browsers.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Deep is nested in Toolbar, and Recent links to a place: address; the Android import test
     * expects Recent not to be written and Three at the top level.
     */
    static final String HTML = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
            + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
            + "<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n"
            + "    <DT><H3>Toolbar</H3>\n    <DL><p>\n"
            + "        <DT><A HREF=\"https://one.example/\">One</A>\n"
            + "        <DT><H3>Deep</H3>\n        <DL><p>\n"
            + "            <DT><A HREF=\"https://two.example/\">Two</A>\n        </DL><p>\n"
            + "    </DL><p>\n"
            + "    <DT><A HREF=\"place:sort=8\">Recent</A>\n"
            + "    <DT><A HREF=\"https://three.example/\">Three</A>\n"
            + "</DL><p>\n";

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** Import File, then the picker as a user works it: folders open, and the file is tapped. */
    static void importFile(MainActivity activity, String... path) {
        // Each name is looked up in the current listing, and clicking a folder changes the listing
        // used for the next name.
        TestHost.showPage(activity, 1);
        clickButton(importPage(activity).getView(), activity.getString(R.string.import_file));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        for (String name : path) {
            ListView list = picker.getListView();
            int position = names(picker).indexOf(name);
            // The list is populated before the click so that getChildAt returns a view at that
            // position.
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // The picker's result code and intent go back to MainActivity as a returned result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    static List<String> names(FilePickerActivity picker) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getListAdapter().getCount(); i++) {
            // The picker's adapter items are File objects, so names compare by file name only.
            names.add(((File) picker.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits for the rename prompt of a new import and confirms it with the name. */
    static void renameImport(MainActivity activity, String name) {
        // Waits for the prompt, since the import that raises it finishes on the main looper later.
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag("edit-folder") != null);
        android.app.DialogFragment prompt =
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("edit-folder");
        ((EditText) prompt.getDialog().findViewById(R.id.dialog_edit_folder_title)).setText(name);
        clickDialogButton(activity, "edit-folder", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void pickerListsFoldersFirstThenAcceptedFilesAndGoesUpOnBack() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.externalFile("b.html", HTML);
        TestHost.externalFile("a.json", "[]");
        TestHost.externalFile("notes.txt", "x");
        TestHost.externalFile("Sub/c.xml", "<x/>");
        TestHost.showPage(activity, 1);
        clickButton(importPage(activity).getView(), activity.getString(R.string.import_file));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because the higher bits can be set when a fragment
        // starts the activity.
        assertEquals(1, started.requestCode & 0xffff);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        List<String> names = names(picker);
        // Folders come first, then files with accepted extensions in name order; notes.txt is not
        // listed.
        assertEquals(List.of("Sub", "a.json", "b.html"), names);

        ListView list = picker.getListView();
        shadowOf(list).populateItems();
        int sub = names.indexOf("Sub");
        // Opening Sub shows only c.xml. Back returns to the first listing, and a second back
        // finishes the picker with RESULT_CANCELED.
        list.performItemClick(list.getChildAt(sub), sub, sub);
        assertEquals(List.of("c.xml"), names(picker));
        picker.onBackPressed();
        assertEquals(names, names(picker));
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void htmlFileImportsUnderImportedAndAppliesToTheAndroidBrowser() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.externalFile("bookmarks.html", HTML);
        importFile(activity, "bookmarks.html");
        ImportFragment page = importPage(activity);
        renameImport(activity, "From HTML");
        waitForRows(page, "From HTML");
        click(page, "From HTML");
        waitForRows(page, "Toolbar", "Three");
        click(page, "Toolbar");
        waitForRows(page, "Deep", "One");
        // While an import is open, the action bar shows the custom bar that holds Done.
        assertTrue(activity.getActionBar().getCustomView() == activity.customActionBar);

        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        clickDialogButton(activity, "donate-warning", DialogInterface.BUTTON_POSITIVE);
        idleMainUntil(() -> activity.getString(R.string.import_success).equals(ShadowToast.getTextOfLatestToast()));
        // The import's root goes under parent 1 in browser 0, and nesting is checked by following
        // parent ids down to Two.
        List<java.util.Map<String, String>> root = rows(TestHost.browserUri("com.android.browser"), "title=?", "From HTML");
        assertEquals("1", root.get(0).get("parent"));
        String toolbar = rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Toolbar",
                root.get(0).get("_id")).get(0).get("_id");
        String deep = rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Deep", toolbar)
                .get(0).get("_id");
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Two", deep).size());
        // The place: link is not written to the browser.
        assertEquals(0, rows(TestHost.browserUri("com.android.browser"), "title=?", "Recent").size());
        // A finished import clears the import list's adapter.
        assertNull(page.getListAdapter());

        // The Manage page then lists the import next to the browser's existing rows under Local.
        TestHost.showPage(activity, 0);
        click(TestHost.manage(activity), "Local");
        waitForRows(TestHost.manage(activity), "From HTML", "News", "Example", "Wikipedia");
    }

    @Test
    public void recreationWithAPendingImportKeepsItsFolder() throws Exception {
        ActivityController<MainActivity> controller = TestHost.launch();
        TestHost.externalFile("bookmarks.html", HTML);
        importFile(controller.get(), "bookmarks.html");
        renameImport(controller.get(), "From HTML");
        waitForRows(importPage(controller.get()), "From HTML");
        // On the Import page itself, the spinner's first selection after recreation drops the import.
        TestHost.showPage(controller.get(), 0);
        // recreate rebuilds the activity; the pending import must still be listed on page 1 and
        // apply under parent 1.
        controller.recreate();
        MainActivity activity = controller.get();
        TestHost.showPage(activity, 1);
        waitForRows(importPage(activity), "From HTML");
        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        clickDialogButton(activity, "donate-warning", DialogInterface.BUTTON_POSITIVE);
        idleMainUntil(() -> activity.getString(R.string.import_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "From HTML", "1").size());
    }

    @Test
    public void jsonAndXmlFilesImportAndBadFilesFail() throws Exception {
        MainActivity activity = TestHost.launch().get();
        // Ids tie the tree together: Work (5) sits under the root (1), Wiki under Work, and Top
        // under the root.
        TestHost.externalFile("backup.json", "[{\"_id\": 1, \"title\": \"Bookmarks\", \"folder\": 1},"
                + "{\"_id\": 5, \"title\": \"Work\", \"folder\": 1, \"parent\": 1},"
                + "{\"_id\": 6, \"title\": \"Wiki\", \"url\": \"https://wiki.example/\", \"parent\": 5},"
                + "{\"_id\": 7, \"title\": \"Top\", \"url\": \"https://top.example/\", \"parent\": 1}]");
        importFile(activity, "backup.json");
        ImportFragment page = importPage(activity);
        renameImport(activity, "From JSON");
        click(page, "From JSON");
        waitForRows(page, "Work", "Top");
        click(page, "Work");
        waitForRows(page, "Wiki");
        // Cancel in the menu drops the import and its list.
        shadowOf(activity).clickMenuItem(R.id.import_menu_cancel);
        assertNull(page.getListAdapter());

        TestHost.externalFile("list.xml", "<bookmarks><bookmarkItem><title>Xml one</title><url>https://x1.example/</url>"
                + "</bookmarkItem><bookmarkItem><title>Xml two</title><url>https://x2.example/</url></bookmarkItem></bookmarks>");
        importFile(activity, "list.xml");
        renameImport(activity, "From XML");
        click(page, "From XML");
        waitForRows(page, "Xml one", "Xml two");
        // The first back climbs from the folder to the import's top level; the second closes the
        // import.
        ManageTest.pressBack(activity);
        waitForRows(page, "From XML");
        ManageTest.pressBack(activity);
        assertNull(page.getListAdapter());

        // Truncated JSON ends in the failure toast with no list shown.
        TestHost.externalFile("broken.json", "[{\"title\": ");
        ShadowToast.reset();
        importFile(activity, "broken.json");
        idleMainUntil(() -> activity.getString(R.string.import_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(page.getListAdapter());
    }

    @Test
    public void importListSelectionFolderMenuAndChromeApply() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.externalFile("bookmarks.html", HTML);
        // With browser 1 chosen, the import is not prompted for a name and keeps the folder name
        // Imported.
        TestHost.chooseBrowser(activity, 1);
        TestHost.waitForRows(TestHost.manage(activity), "Chromium", "Kotlin");
        importFile(activity, "bookmarks.html");
        ImportFragment page = importPage(activity);
        waitForRows(page, "Imported");
        assertNull(activity.getFragmentManager().findFragmentByTag("edit-folder"));
        click(page, "Imported");
        waitForRows(page, "Toolbar", "Three");

        // Context actions act on list position 0, which is Toolbar here; deselecting it leaves
        // exactly one selected row.
        page.onContextItemSelected(TestHost.contextItem(R.id.import_context_menu_deselect_folder, 0));
        idleMainUntil(() -> rows(BookmarkConstants.importContentUri, "selected=?", "1").size() == 1);
        shadowOf(activity).clickMenuItem(R.id.import_menu_deselect_all);
        idleMainUntil(() -> rows(BookmarkConstants.importContentUri, "selected=?", "1").isEmpty());
        // Selecting the folder at position 0 gives exactly two selected bookmark rows (folder=0).
        page.onContextItemSelected(TestHost.contextItem(R.id.import_context_menu_select_folder, 0));
        idleMainUntil(() -> rows(BookmarkConstants.importContentUri, "selected=? AND folder=?", "1", "0").size() == 2);
        click(page, "Toolbar");
        waitForRows(page, "Deep", "One");
        // Tapping a bookmark clears its selection, so One ends up unselected.
        click(page, "One");
        idleMainUntil(() -> rows(BookmarkConstants.importContentUri, "selected=? AND title=?", "0", "One").size() == 1);

        // In Toolbar's listing, position 0 is renamed to Deeper through the same edit-folder
        // prompt.
        page.onContextItemSelected(TestHost.contextItem(R.id.import_context_menu_edit, 0));
        renameImport(activity, "Deeper");
        idleMainUntil(() -> rows(BookmarkConstants.importContentUri, "title=?", "Deeper").size() == 1);

        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        clickDialogButton(activity, "donate-warning", DialogInterface.BUTTON_POSITIVE);
        idleMainUntil(() -> activity.getString(R.string.import_success).equals(ShadowToast.getTextOfLatestToast()));
        // Browser 1 receives the selected bookmark Two with bookmark=1. Unselected One and Three
        // and the folder Toolbar are not written, and browser 0's row 1 is untouched.
        assertEquals(1, rows(TestHost.browserUri("com.android.chrome.browser"), "title=? AND bookmark=?", "Two", "1").size());
        assertEquals(0, rows(TestHost.browserUri("com.android.chrome.browser"), "title IN ('One', 'Three', 'Toolbar')").size());
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "_id=?", "1").size());
    }

    @Test
    public void exportWritesTheBrowsersBookmarksAsNestedHtml() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.showPage(activity, 1);
        File export = new File(Environment.getExternalStorageDirectory(), "BookmarkBackup/bookmarks.html");
        // The page shows the export path before any export runs.
        assertEquals(export.toString(),
                ((TextView) importPage(activity).getView().findViewById(R.id.html_location_path)).getText().toString());
        clickButton(importPage(activity).getView(), activity.getString(R.string.export_html));
        idleMainUntil(() -> activity.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
        String html = new String(Files.readAllBytes(export.toPath()), "UTF-8");
        // Each nesting level indents by four more spaces, and a folder's links follow its H3
        // heading inside a DL block.
        assertTrue(html, html.contains("    <DT><H3>Bookmarks</H3>\n    <DL><p>\n        <DT><H3>News</H3>\n"
                + "        <DL><p>\n            <DT><A HREF=\"https://www.bbc.com/news\">BBC News</A>\n"
                + "        </DL><p>\n        <DT><A HREF=\"https://example.com/\">Example</A>\n"));
    }
}
