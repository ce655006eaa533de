/*
 * Robolectric tests of the Backup page, which is page 2 of MainActivity, and of the backup and
 * restore tasks called directly. The UI tests use TestHost to show the page, choose a browser and
 * click a button, then idle the main looper until the expected toast appears, because the tasks
 * finish off the test thread. Backup files live under BookmarkBackup on external storage, one per
 * browser index, named by FILES.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.idleMainUntil;
import static com.melriria.bookmarktool.TestHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.melriria.bookmarktool.task.BackupParams;
import com.melriria.bookmarktool.task.BackupTask;
import com.melriria.bookmarktool.task.ExportParams;
import com.melriria.bookmarktool.task.RestoreBookmarksTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The Backup page's jobs, from the app's start, and the backup-restore round trip of each browser.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Indexed by browser number 0, 1 and 2; backupFile joins the entry to BookmarkBackup on
     * external storage.
     */
    static final String[] FILES = {"bookmarks.android.json", "bookmarks.chrome.json", "bookmarks.samsung.json"};

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    static File backupFile(int browser) {
        return new File(Environment.getExternalStorageDirectory(), "BookmarkBackup/" + FILES[browser]);
    }

    /**
     * Looks the view up inside page 2's fragment view, so that page must already have a view.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) TestHost.page(activity, 2).getView().findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset first so that a toast left by an earlier click cannot end the wait. The
     * button is found by its label text, then the main looper idles until the latest toast equals
     * the message.
     */
    static void clickAndWaitFor(MainActivity activity, int button, int message) {
        ShadowToast.reset();
        TestHost.clickButton(TestHost.page(activity, 2).getView(), activity.getString(button));
        idleMainUntil(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backupPageShowsEachBrowsersFileAndBacksItUp() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.showPage(activity, 2);
        // Before any backup, the page shows browser 0's file path and the no-backup status.
        assertEquals(backupFile(0).toString(), text(activity, R.id.location_path));
        assertEquals("Status: no backup, size: 0 KiB", text(activity, R.id.backup_details));
        clickAndWaitFor(activity, R.string.backup, R.string.backup_success);
        assertTrue(backupFile(0).isFile());
        // The size is the file length in integer division by 1024, so a 2500-byte file reads 2
        // KiB.
        assertEquals("Status: backup present, size: " + backupFile(0).length() / 1024 + " KiB",
                text(activity, R.id.backup_details));

        // Choosing browser 1 switches both the shown path and the status to that browser's file.
        TestHost.chooseBrowser(activity, 1);
        assertEquals(backupFile(1).toString(), text(activity, R.id.location_path));
        assertEquals("Status: no backup, size: 0 KiB", text(activity, R.id.backup_details));
        clickAndWaitFor(activity, R.string.backup, R.string.backup_success);
        String json = new String(Files.readAllBytes(backupFile(1).toPath()), "UTF-8");
        // The JSON must hold the expected title and date fields and leave out the row titled
        // Visited only.
        assertTrue(json, json.contains("\"title\":\"Chromium\"") && json.contains("\"date\":1700000789012")
                && !json.contains("Visited only"));
    }

    @Test
    public void restoreBringsTheRowsBackAndTheManageListReloads() throws Exception {
        MainActivity activity = TestHost.launch().get();
        TestHost.showPage(activity, 2);
        clickAndWaitFor(activity, R.string.backup, R.string.backup_success);
        Context context = RuntimeEnvironment.getApplication();
        // Rows 4 and 2 are deleted between backup and restore, so only the restore can bring
        // browser 0 back to 7 rows with Wikipedia at id 4.
        context.getContentResolver().delete(TestHost.browserUri("com.android.browser"), "_id=?", new String[] {"4"});
        context.getContentResolver().delete(TestHost.browserUri("com.android.browser"), "_id=?", new String[] {"2"});
        clickAndWaitFor(activity, R.string.restore, R.string.restore_success);
        assertEquals(7, rows(TestHost.browserUri("com.android.browser"), null).size());
        assertEquals("Wikipedia", rows(TestHost.browserUri("com.android.browser"), "_id=?", "4").get(0).get("title"));
        // Restore sets refreshList; showing the Manage page (0) reloads its rows and clears the
        // flag again.
        assertTrue(activity.refreshList);

        TestHost.showPage(activity, 0);
        TestHost.waitForRows(TestHost.manage(activity), "Local", "user@example.com");
        assertFalse(activity.refreshList);
    }

    @Test
    public void emptyBrowserMissingOrMalformedFileFail() throws Exception {
        MainActivity activity = TestHost.launch().get();
        Context context = RuntimeEnvironment.getApplication();
        TestHost.showPage(activity, 2);
        TestHost.chooseBrowser(activity, 2);
        // Browser 2 has no backup file yet, so the first restore fails; the backup after it writes
        // one.
        clickAndWaitFor(activity, R.string.restore, R.string.restore_failed);
        clickAndWaitFor(activity, R.string.backup, R.string.backup_success);
        byte[] earlier = Files.readAllBytes(backupFile(2).toPath());
        // With browser 2's rows all deleted, backup fails, and the file written before must keep
        // its exact bytes.
        context.getContentResolver().delete(TestHost.browserUri("com.sec.android.app.sbrowser.browser"), null, null);
        clickAndWaitFor(activity, R.string.backup, R.string.backup_failed);
        assertEquals(new String(earlier, "UTF-8"), new String(Files.readAllBytes(backupFile(2).toPath()), "UTF-8"));

        // Three failing restores follow: an entry with no type column, truncated JSON, and a valid
        // entry while TestHost.RefusingProvider is set up under browser 2's authority.
        TestHost.externalFile("BookmarkBackup/" + FILES[2], "[{\"_id\": 1, \"title\": \"no type\"}]");
        clickAndWaitFor(activity, R.string.restore, R.string.restore_failed);
        TestHost.externalFile("BookmarkBackup/" + FILES[2], "[{\"_id\": ");
        clickAndWaitFor(activity, R.string.restore, R.string.restore_failed);
        TestHost.externalFile("BookmarkBackup/" + FILES[2], "[{\"_id\": 1, \"title\": \"a\", \"bookmark_type\": 1}]");
        Robolectric.setupContentProvider(TestHost.RefusingProvider.class, "com.sec.android.app.sbrowser.browser");
        clickAndWaitFor(activity, R.string.restore, R.string.restore_failed);
        // After the failures the progress bar is hidden again.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void backupThenRestoreGivesEachBrowserItsRowsAndDatesBack() throws Exception {
        // No activity here; the tasks run on the test thread after TestHost.installBrowsers.
        TestHost.installBrowsers();
        Context context = RuntimeEnvironment.getApplication();
        String[] columns = {"title", "url", "folder", "parent", "created", "modified", "bookmark", "bookmark_type"};
        for (byte browser = 0; browser <= 2; browser++) {
            String authority = TestHost.AUTHORITIES[browser];
            // For browser 1 only rows with bookmark=1 are read, both before and after, so the
            // sizes compare like for like.
            String selection = browser == 1 ? "bookmark=1" : null;
            List<Map<String, String>> before = rows(TestHost.browserUri(authority), selection);
            byte type = browser;
            // The anonymous subclasses wrap backupBookmarks and importBackup in a run method so
            // each call completes before the next step.
            assertTrue(new BackupTask() {
                Boolean run() {
                    return backupBookmarks(BackupParams.create(context, type));
                }
            }.run());
            // All of the browser's rows are deleted between backup and restore.
            context.getContentResolver().delete(TestHost.browserUri(authority), null, null);
            assertTrue(new RestoreBookmarksTask() {
                Boolean run() {
                    return importBackup(ExportParams.create(context, type));
                }
            }.run());
            List<Map<String, String>> after = rows(TestHost.browserUri(authority), selection);
            assertEquals(before.size(), after.size());
            for (int i = 0; i < before.size(); i++) {
                for (String column : columns) {
                    // Browser 0 must get back every listed column, browser 1 title, url and
                    // bookmark, and browser 2 title, url, bookmark_type and modified.
                    boolean restored = browser == 0 || column.equals("title") || column.equals("url")
                            || column.equals(browser == 1 ? "bookmark" : "bookmark_type")
                            || (browser == 2 && column.equals("modified"));
                    if (restored) {
                        // The backup writes a number column that holds null as 0.
                        assertEquals(authority + " " + column, Objects.toString(before.get(i).get(column), "0"),
                                Objects.toString(after.get(i).get(column), "0"));
                    }
                }
                // Favicon values must match for every browser, whatever the column rules above.
                assertEquals(before.get(i).get("favicon"), after.get(i).get("favicon"));
            }
        }
        // Row 3 of browser 0 keeps its modified value through the round trip.
        assertEquals("1700000456789", rows(TestHost.browserUri("com.android.browser"), "_id=3").get(0).get("modified"));
    }
}
