/*
 * Robolectric tests of the Import Google flow through WebViewActivity. setUp starts a
 * BookmarksServer with the XML and two cookie values and writes its url to the bookmarksUrl
 * preference. signIn then either sets cookies and fires onPageStarted or fires a load error, and
 * hands the web activity's result back to MainActivity. The first test follows the labels into
 * folders and into browser 0. The second checks that a wrong SID or a load error ends in the
 * failure toast with no list.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.click;
import static com.melriria.bookmarktool.TestHost.idleMainUntil;
import static com.melriria.bookmarktool.TestHost.importPage;
import static com.melriria.bookmarktool.TestHost.rows;
import static com.melriria.bookmarktool.TestHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melriria.bookmarktool.dialog.ImportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.BookmarksServer;

/**
 * Import from Google Bookmarks against the local stand-in of the download server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleImportTest {
    /**
     * The page address passed to the WebView client; the sign-in cookies are set for this address.
     */
    static final String PAGE = "http://www.google.com/bookmarks/?output=xml&num=10000";
    /**
     * Trains carries two labels and Loose none; the tests expect Loose at the import's root and
     * one Trains row under Work in browser 0.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml_api_reply><bookmarks>"
            + "<bookmark><title>Maps</title><url>https://maps.example/</url><labels><label>Travel</label></labels></bookmark>"
            + "<bookmark><title>Trains</title><url>https://trains.example/</url><labels><label>Travel</label>"
            + "<label>Work</label></labels></bookmark>"
            + "<bookmark><title>Loose</title><url>https://loose.example/</url></bookmark>"
            + "</bookmarks></xml_api_reply>";

    private BookmarksServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // sid-1 and hsid-1 match the cookies signIn sets for a sign-in that succeeds.
        server = new BookmarksServer(XML, "sid-1", "hsid-1");
        activity = TestHost.launch().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("com.melriria.bookmarktool.bookmarksUrl", server.url()).commit();
    }

    @After
    public void tearDown() {
        // The server is closed before TestHost.tearDown.
        server.close();
        TestHost.tearDown();
    }

    /** Import Google, then the sign-in page: with these cookies the page starts, or it fails to load. */
    void signIn(String sid, boolean loadError) {
        TestHost.showPage(activity, 1);
        TestHost.clickButton(importPage(activity).getView(), activity.getString(R.string.import_google));
        // The Import Google button starts WebViewActivity for a result, and the test builds that
        // activity from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (loadError) {
            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no network", PAGE);
        } else {
            // The cookies are set before onPageStarted so they are in place when the client reacts
            // to the page.
            CookieManager.getInstance().setCookie(PAGE, "SID=" + sid);
            CookieManager.getInstance().setCookie(PAGE, "HSID=hsid-1");
            client.onPageStarted(view, PAGE, null);
        }
        // Waits until the web activity finishes, then passes its result code and intent to
        // MainActivity as a returned result.
        idleMainUntil(web::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void labelsBecomeFoldersAndTheImportAppliesToTheBrowser() throws Exception {
        signIn("sid-1", false);
        ImportFragment page = importPage(activity);
        // A new import asks for a name; after it is renamed Google, the list shows that folder.
        ImportTest.renameImport(activity, "Google");
        waitForRows(page, "Google");
        click(page, "Google");
        waitForRows(page, "Travel", "Work", "Loose");
        click(page, "Travel");
        waitForRows(page, "Maps", "Trains");

        activity.customActionBar.findViewById(R.id.custom_actionbar_done).performClick();
        // Done opens the donate-warning dialog, and confirming it lets the import go on to the
        // success toast.
        TestHost.clickDialogButton(activity, "donate-warning", DialogInterface.BUTTON_POSITIVE);
        idleMainUntil(() -> activity.getString(R.string.import_success).equals(ShadowToast.getTextOfLatestToast()));
        // The tree is checked through ids: the Google root, then Work under it, then Trains under
        // Work.
        String root = rows(TestHost.browserUri("com.android.browser"), "title=?", "Google").get(0).get("_id");
        String work = rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Work", root).get(0).get("_id");
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Trains", work).size());
        assertEquals(1, rows(TestHost.browserUri("com.android.browser"), "title=? AND parent=?", "Loose", root).size());
    }

    @Test
    public void refusedDownloadAndLoadErrorFailTheImport() throws Exception {
        // A SID other than sid-1 fails the import, and no list adapter is set.
        signIn("someone-else", false);
        idleMainUntil(() -> activity.getString(R.string.import_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(importPage(activity).getListAdapter());

        // Reset so that the second wait needs a new failure toast.
        ShadowToast.reset();
        signIn(null, true);
        idleMainUntil(() -> activity.getString(R.string.import_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(importPage(activity).getListAdapter());
    }
}
