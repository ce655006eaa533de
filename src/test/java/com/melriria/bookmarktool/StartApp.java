/*
 * Builds and sets up MainActivity under Robolectric, with native drawing on a 360x640 dp xhdpi
 * screen, after TestHost has registered and filled the three browsers' providers. The main looper
 * is idled until page 0 of the pager, the Manage list, has at least one row and the progress bar
 * is gone. Only then are the spinner's browser, the page title and each row printed. Last, the
 * window's decor view is drawn into a bitmap and written out as a PNG.
 */
package com.melriria.bookmarktool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.dialog.BookmarkListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, with the stand-in browsers: prints what the Manage page shows and
 * saves a screenshot to target/screenshots/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Providers must be registered and filled before the activity is built so that its first
        // load finds rows; otherwise the wait below never sees a row and fails after 10 s.
        TestHost.installBrowsers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions must hold: rows can be present while the progress bar is still shown,
        // and the screenshot is taken only after it is GONE.
        TestHost.idleMainUntil(() -> {
            BookmarkListFragment page = (BookmarkListFragment) TestHost.page(activity, 0);
            return page != null && page.getListAdapter() != null && page.getListAdapter().getCount() > 0
                    && activity.progressBar.getVisibility() == View.GONE;
        });
        Spinner spinner = activity.spinnerActionBar.findViewById(R.id.accounts_spinner);
        System.out.println("Browser: " + spinner.getSelectedItem());
        ListView list = ((BookmarkListFragment) TestHost.page(activity, 0)).getListView();
        // A new MainPagerAdapter is made only to read page 0's title; it is not the adapter the
        // pager holds.
        System.out.println("Page: " + new MainPagerAdapter(activity, activity.getFragmentManager()).getPageTitle(0));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Bookmark row = (Bookmark) adapter.getItem(i);
            // A row counts as a folder only when its folder field is exactly 1, and its URL is
            // printed only when it is non-empty, so a folder titled Work prints "  [folder] Work"
            // and a link prints its title, two spaces and its url.
            System.out.println("  " + (row.folder == 1 ? "[folder] " : "") + row.title
                    + (row.url == null || row.url.isEmpty() ? "" : "  " + row.url));
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the 360x640 dp screen at xhdpi density
        // 2 gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default folder, and mkdirs creates it
        // when it is missing.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(dir, "start.png"));
    }
}
