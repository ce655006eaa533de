/*
 * Robolectric tests of the tasks behind the Import page, called directly rather than through the
 * UI. setUp calls TestHost.installBrowsers and keeps the application context. insert builds trees
 * in the import table through ImportBookmarkHelper, and importInto runs BookmarkImportTask for one
 * root into one browser. The tests cover which folders and bookmarks an import carries over, the
 * parsers' failures, a cancelled folder selection, HTML anchors without an uppercase HREF and the
 * flat HTML export of browsers 1 and 2.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Environment;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;
import com.melriria.bookmarktool.task.BookmarkImportTask;
import com.melriria.bookmarktool.task.ExportBookmarksTask;
import com.melriria.bookmarktool.task.ExportTaskParams;
import com.melriria.bookmarktool.task.HtmlImportParams;
import com.melriria.bookmarktool.task.HtmlImportTask;
import com.melriria.bookmarktool.task.ImportParams;
import com.melriria.bookmarktool.task.JsonImportParams;
import com.melriria.bookmarktool.task.JsonImportTask;
import com.melriria.bookmarktool.task.SelectParams;
import com.melriria.bookmarktool.task.SelectTask;
import com.melriria.bookmarktool.task.XmlImportParams;
import com.melriria.bookmarktool.task.XmlImportTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The rules under the Import page: the parsers' failures, the import into each browser, the export.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestHost.installBrowsers();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Folders get an empty url and bookmarks one built from the title. The parent is cast to int,
     * and the id is the last segment of the returned Uri.
     */
    private long insert(String title, int folder, long parent, boolean selected) {
        return ContentUris.parseId(ImportBookmarkHelper.insertBookmark(context.getContentResolver(),
                new Bookmark(folder == 1 ? "" : "https://" + title + ".example/", title, folder, (int) parent, selected)));
    }

    /**
     * The root row is read back and its parent set to 1, so the copy lands under row 1 of the
     * target browser.
     */
    private Boolean importInto(byte browser, long root) {
        Bookmark account = ImportBookmarkHelper.queryBookmark(context.getContentResolver(), root);
        account.parent = 1;
        return new BookmarkImportTask() {
            Boolean run() {
                return doInBackground(ImportParams.of(context, account, browser));
            }
        }.run();
    }

    @Test
    public void androidImportKeepsFoldersThatReceiveBookmarksAndSkipsUnselectedOnes() {
        // Root holds Kept with one selected bookmark, Emptied with only an unselected one, and an
        // unselected bookmark. Only Root, Kept and kept-one may reach browser 0.
        long root = insert("Root", 1, 0, true);
        long kept = insert("Kept", 1, root, true);
        insert("kept-one", 0, kept, true);
        long empty = insert("Emptied", 1, root, true);
        insert("unselected", 0, empty, false);
        insert("top-unselected", 0, root, false);
        assertTrue(importInto((byte) 0, root));
        String newRoot = rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Root", "1")
                .get(0).get("_id");
        String keptId = rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Kept", newRoot)
                .get(0).get("_id");
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "kept-one", keptId).size());
        assertEquals(0, rows(TestHost.browserUri("com.android.browser"), "title IN ('Emptied', 'unselected', 'top-unselected')").size());
    }

    @Test
    public void importWithNothingSelectedFailsAndLeavesOtherBrowsersAlone() {
        long root = insert("Root", 1, 0, true);
        long folder = insert("Folder", 1, root, true);
        insert("unselected", 0, folder, false);
        // With no selected bookmark under Root, the import into browser 2 returns false and writes
        // nothing there. Browser 0 keeps its 7 rows.
        assertFalse(importInto((byte) 2, root));
        assertEquals(0, rows(TestHost.browserUri("com.sec.android.app.sbrowser.browser"), "title=?", "unselected").size());
        assertEquals(7, rows(TestHost.browserUri("com.android.browser"), null).size());
    }

    @Test
    public void parsersReportMissingAndMalformedFiles() throws Exception {
        // A missing HTML file, XML with a mismatched tag and a JSON object in place of an array
        // must each make the task return false.
        File missing = new File(Environment.getExternalStorageDirectory(), "missing.html");
        assertFalse(new HtmlImportTask() {
            Boolean run() {
                return doInBackground(HtmlImportParams.of(context, missing.getPath(), 1));
            }
        }.run());
        File xml = TestHost.externalFile("broken.xml", "<bookmarks><bookmarkItem><title>a</url></bookmarks>");
        assertFalse(new XmlImportTask() {
            Boolean run() {
                return importBackup(XmlImportParams.create(context, xml.getPath(), 1));
            }
        }.run());
        File json = TestHost.externalFile("object.json", "{\"title\": \"not an array\"}");
        assertFalse(new JsonImportTask() {
            Boolean run() {
                return runImport(JsonImportParams.of(context, json.getPath(), 1));
            }
        }.run());
    }

    @Test
    public void folderSelectionCancelledBelowLeavesTheFoldersAboveAsTheyWere() {
        long root = insert("Root", 1, 0, false);
        long folder = insert("Folder", 1, root, false);
        insert("one", 0, folder, false);
        insert("Deeper", 1, folder, false);
        // var gives the anonymous SelectTask a type whose run method can be called.
        var task = new SelectTask() {
            Boolean run() {
                return selectFolder(SelectParams.create(context, root, true));
            }
        };
        // The observer cancels the task at the first change notified under the import uri, so
        // selection stops partway. Every row started unselected, so no folder row may be selected
        // afterwards.
        context.getContentResolver().registerContentObserver(BookmarkConstants.importContentUri, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // cancel(false) does not interrupt the thread; the task only stops where
                        // it checks isCancelled.
                        task.cancel(false);
                    }
                });
        assertFalse(task.run());
        assertEquals(0, rows(BookmarkConstants.importContentUri, "selected=? AND folder=?", "1", "1").size());
    }

    @Test
    public void htmlAnchorsWithoutAnUppercaseHrefDoNotStopTheImport() throws Exception {
        // An anchor with only NAME and one with a lowercase href: the import succeeds, and only
        // the lowercase link becomes a bookmark row (folder=0).
        File html = TestHost.externalFile("lower.html", "<DL><p>\n<DT><A NAME=\"top\">Anchor</A>\n"
                + "<DT><a href=\"https://lower.example/\">Lower</a>\n</DL><p>\n");
        assertTrue(new HtmlImportTask() {
            Boolean run() {
                return doInBackground(HtmlImportParams.of(context, html.getPath(), 1));
            }
        }.run());
        List<Map<String, String>> bookmarks = rows(BookmarkConstants.importContentUri, "folder=?", "0");
        assertEquals(1, bookmarks.size());
        assertEquals("https://lower.example/", bookmarks.get(0).get("url"));
    }

    @Test
    public void exportOfChromeAndSamsungListsOnlyTheirBookmarksFlat() throws Exception {
        File export = new File(Environment.getExternalStorageDirectory(), "BookmarkBackup/bookmarks.html");
        // Both modes write the same bookmarks.html, so each pass reads the file its own export
        // just wrote.
        for (byte mode = 1; mode <= 2; mode++) {
            byte browser = mode;
            assertTrue(new ExportBookmarksTask() {
                Boolean run() {
                    return doInBackground(ExportTaskParams.create(context, browser));
                }
            }.run());
            String html = new String(Files.readAllBytes(export.toPath()), "UTF-8");
            // No H3 heading means no folders are written; each export is a flat list of its own
            // browser's bookmarks.
            assertFalse(html, html.contains("<H3>"));
            assertEquals(mode == 1, html.contains("    <DT><A HREF=\"https://kotlinlang.org/\">Kotlin</A>\n"));
            assertEquals(mode == 2, html.contains("    <DT><A HREF=\"https://www.samsung.com/\">Samsung</A>\n"));
            assertFalse(html.contains("Visited only"));
        }
    }
}
