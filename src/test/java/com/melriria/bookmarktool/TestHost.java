/*
 * Sets up the host side for app tests and waits on the app's background work. installBrowsers must
 * run before the activity is built: it registers a BrowserProvider under each authority and
 * inserts the JSON rows that the activity's first load then lists. Tests then drive the UI through
 * the helpers here, and every helper that starts work idles the main looper, either once or
 * through idleMainUntil, which polls for up to 10 s. page and its wrappers find pager pages by the
 * tag that the pager adapter gives them, so they return null before the pager's first measure.
 * tearDown belongs in @After because ImageLoader is a process-wide singleton.
 */
package com.melriria.bookmarktool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.app.ListFragment;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.dialog.BookmarkListFragment;
import com.melriria.bookmarktool.dialog.ImportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BrowserProvider;

/**
 * The host's part: the three browsers' bookmark providers (the stand-in, filled from
 * browser_bookmarks.json), mounted external storage, and waiting for the app's background work.
 */
final class TestHost {
    /**
     * Each authority is also the key of its row array in browser_bookmarks.json; if a key is
     * missing, getJSONArray throws a JSONException and installBrowsers fails.
     */
    static final String[] AUTHORITIES = {"com.android.browser", "com.android.chrome.browser",
            "com.sec.android.app.sbrowser.browser"};

    private TestHost() {}

    static void installBrowsers() throws Exception {
        // From here on, Environment reports external storage as mounted, the state needed before
        // files under getExternalStorageDirectory are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String json;
        // The resource must be on the test classpath; if it is missing, the stream is null and the
        // read fails here.
        try (InputStream in = TestHost.class.getResourceAsStream("/browser_bookmarks.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject data = new JSONObject(json);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String authority : AUTHORITIES) {
            // Each call creates, starts and registers a separate provider instance, so every
            // authority gets its own table.
            Robolectric.setupContentProvider(BrowserProvider.class, authority);
            JSONArray rows = data.getJSONArray(authority);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                // Every JSON key becomes a column. favicon is Base64-decoded into bytes for the
                // BLOB column, and every other value is stored as its string form, so a JSON 1 is
                // put as "1" and SQLite's INTEGER affinity stores it as the number 1.
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("favicon")) {
                        values.put(key, Base64.decode(row.getString(key), Base64.DEFAULT));
                    } else {
                        values.put(key, row.get(key).toString());
                    }
                }
                // A row whose _id is already taken throws from the provider's insertOrThrow and
                // ends the setup.
                resolver.insert(browserUri(authority), values);
            }
        }
    }

    /** A browser's provider that refuses the app access, as newer systems may. */
    public static class RefusingProvider extends BrowserProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Register this under an authority in place of BrowserProvider to refuse both reads
            // and inserts; update and delete are inherited and still work.
            throw new SecurityException("Permission denial");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("Permission denial");
        }
    }

    /** Starts the app on the stand-in browsers and waits for the Manage list's first load. */
    static ActivityController<MainActivity> launch() throws Exception {
        installBrowsers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The same wait as StartApp's, but on the activity's loading flag instead of the progress
        // bar. The controller is returned so that the caller can pause, recreate or destroy the
        // activity.
        idleMainUntil(() -> manage(activity) != null && manage(activity).getListAdapter() != null
                && manage(activity).getListAdapter().getCount() > 0 && !activity.loading);
        return controller;
    }

    /** Lets the image loader take the next activity's configuration; call from @After. */
    static void tearDown() {
        // ImageLoader does not take a new configuration while it is already initialised, so
        // without this the next activity would keep the previous one's.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Page 0 is the Manage list and page 1 is the import page; both are null until the pager has
     * added its pages, and a different page class there fails the cast.
     */
    static BookmarkListFragment manage(MainActivity activity) {
        return (BookmarkListFragment) page(activity, 0);
    }

    static ImportFragment importPage(MainActivity activity) {
        return (ImportFragment) page(activity, 1);
    }

    /** The titles of the rows a list page shows. */
    static List<String> titles(ListFragment fragment) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        // A null adapter gives an empty list; every item must be a Bookmark, or the cast throws.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((Bookmark) adapter.getItem(i)).title);
        }
        return titles;
    }

    static void waitForRows(ListFragment fragment, String... titles) {
        try {
            // The rows must equal the given titles in count and order, so with rows A, B, waiting
            // for "A" alone keeps polling until the 10 s limit.
            idleMainUntil(() -> titles(fragment).equals(Arrays.asList(titles)));
        } catch (AssertionError e) {
            // Rethrows the timeout with the rows actually shown, keeping the original failure as
            // the cause.
            throw new AssertionError("rows: " + titles(fragment), e);
        }
    }

    /** Taps the row as a user does, once the list has laid it out. */
    static void click(ListFragment fragment, String title) {
        ListView list = fragment.getListView();
        // The adapter position is also used as a child index, which holds only while the list
        // shows rows from the top. A title that is missing gives -1, whose child is never found,
        // so the wait fails after 10 s.
        int position = titles(fragment).indexOf(title);
        idleMainUntil(() -> list.getChildAt(position) != null);
        // Goes through the list's OnItemClickListener, as a real tap does.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Picks the browser in the action bar's spinner as a user does: the selection is reported once, at
     * the next layout (the one-argument setSelection of Robolectric's spinner reports it twice).
     */
    static void chooseBrowser(MainActivity activity, int position) {
        ((Spinner) activity.spinnerActionBar.findViewById(R.id.accounts_spinner)).setSelection(position, false);
        // Runs the selection callback that the next layout posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the pager to the page. */
    static void showPage(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(position);
        // Lets the page switch and anything it posts finish before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button showing the text, as a user does. */
    static void clickButton(View view, String text) {
        // Walks the whole view tree and clicks every button whose text matches exactly, not just
        // the first one found.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks the button of a dialog shown under the tag. */
    static void clickDialogButton(MainActivity activity, String tag, int which) {
        // The dialog fragment may be added by a posted transaction, so wait until the tag
        // resolves; it must be a DialogFragment whose dialog is an AlertDialog.
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; any other
        // value gives a null button.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File externalFile(String name, String text) throws Exception {
        // name may contain folders, such as "backup/a.html", which mkdirs creates; an existing
        // file is overwritten with the UTF-8 text.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A long-press menu's item, as the list hands it over for the row at position. */
    static MenuItem contextItem(int id, int position) {
        // Hands the app's context-item handler the row's position. The row id is set equal to the
        // position, and the target view is null.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** The rows of a table or provider, one map of column to value each. */
    static List<Map<String, String>> rows(Uri uri, String selection, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // BLOBs are re-encoded as Base64 without line breaks to match the form that
                    // installBrowsers decodes. Other columns come back as strings, so folder 1
                    // reads "1", and SQL NULL maps to null.
                    row.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                            ? Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP) : cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static Uri browserUri(String authority) {
        // Every authority uses the same bookmarks path.
        return Uri.parse("content://" + authority + "/bookmarks");
    }

    static Fragment page(MainActivity activity, int position) {
        // The tag has the form that the pager adapter gives each page: the container's id, which
        // here is R.id.main_pager, followed by the position.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    /** Idles the main looper, where background work posts its results, until the condition holds. */
    static void idleMainUntil(BooleanSupplier condition) {
        // The deadline is wall time. Each round first runs everything posted to the main looper
        // and then checks the condition, so a condition that already holds returns after one idle.
        // Between rounds, a 5 ms sleep gives background threads time to post their results.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and fails the test.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
