/*
 * Tests the options menu and each dialog MainActivity shows: help, rate, donate, the timed donate
 * prompt, the update offer, the message and account chooser, and the no-browser dialog. The dialog
 * helper finds each dialog by fragment tag, waiting until the fragment exists before reading its
 * AlertDialog. PlayStore keeps static switches for billing support, paid state and the newest
 * version code, which tearDown sets back before TestHost resets the rest. Tests that change a
 * switch before a launch do so before building the activity they check. The donate timing is kept
 * in default SharedPreferences under the two keys declared below.
 */
package com.melriria.bookmarktool;

import static com.melriria.bookmarktool.TestHost.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.dialog.BookmarkDialogFragment;
import com.melriria.bookmarktool.provider.ManageBookmarkHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PlayStore;

/**
 * The options menu and the dialogs: help, rate, donate through the billing stand-in, the donate timing,
 * the update check and the no-browser dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {
    /**
     * Preference key for the time of the last donation in milliseconds; the timing test shows the
     * prompt stays away for 30 days after it.
     */
    static final String DONATE_DAYS = "com.melriria.bookmarktool.donateDays";
    /**
     * Preference key for the time the prompt was last declined in milliseconds; the prompt stays
     * away for 20 minutes after it.
     */
    static final String DONATE_MINS = "com.melriria.bookmarktool.donateMins";

    @After
    public void tearDown() {
        // PlayStore's settings are static and outlive a test, so they are restored here before
        // TestHost's own reset.
        PlayStore.setBillingSupported(true);
        PlayStore.setPaid(false);
        PlayStore.setNewestVersionCode(-1);
        TestHost.tearDown();
    }

    static AlertDialog dialog(MainActivity activity, String tag) {
        // DialogFragment.show commits its transaction asynchronously, so the fragment is polled
        // for before its dialog is read.
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static SharedPreferences prefs(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void helpShowsTheGuideWithItsImageAndLinks() throws Exception {
        MainActivity activity = TestHost.launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        AlertDialog help = dialog(activity, "help-dialog");
        // Searches the dialog's views for the formatted message, which must hold exactly one image
        // and at least one link.
        Spanned text = (Spanned) findSpanned(help.getWindow().getDecorView()).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
        TestHost.clickDialogButton(activity, "help-dialog", DialogInterface.BUTTON_NEUTRAL);
        // The neutral button closes help and removes its fragment.
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag("help-dialog") == null);
    }

    /** The dialog's text view that shows the formatted message. */
    static TextView findSpanned(View view) {
        // Searches depth first and returns the first TextView whose text is Spanned, or null when
        // the tree has none.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findSpanned(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rateOpensTheStoreListing() throws Exception {
        MainActivity activity = TestHost.launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.rate_link), rate.getDataString());
    }

    @Test
    public void donationsGoThroughBillingAndAnswerUnpaidUnlessPaid() throws Exception {
        MainActivity activity = TestHost.launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_donate);
        // With billing supported, the one-dollar button starts a purchase for a result rather than
        // opening a web page.
        dialog(activity, "donate-dialog").findViewById(R.id.donate_google_one_dollar).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, purchase.requestCode);
        assertEquals("donation_1", purchase.intent.getStringExtra("ITEM_ID"));
        // PlayStore.answer builds the reply to the purchase intent, and returned as cancelled
        // while unpaid it leaves no donation time stored.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, PlayStore.answer(purchase.intent));
        assertEquals(0, prefs(activity).getLong(DONATE_DAYS, 0));

        PlayStore.setPaid(true);
        shadowOf(activity).clickMenuItem(R.id.action_donate);
        // Waits for the dialog itself, not only its fragment, before the five-dollar button is
        // looked up.
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag("donate-dialog") != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag("donate-dialog")).getDialog() != null);
        dialog(activity, "donate-dialog").findViewById(R.id.donate_google_five_dollar).performClick();
        purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("donation_5", purchase.intent.getStringExtra("ITEM_ID"));
        // A successful paid result stores a donation time, which starts the 30-day pause.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, PlayStore.answer(purchase.intent));
        assertTrue(prefs(activity).getLong(DONATE_DAYS, 0) > 0);
    }

    @Test
    public void withoutBillingTheWebPageOpensAndNoThanksIsRemembered() throws Exception {
        PlayStore.setBillingSupported(false);
        MainActivity activity = TestHost.launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_donate);
        dialog(activity, "donate-dialog").findViewById(R.id.donate_google_one_dollar).performClick();
        // Without billing, the button opens a chooser that wraps a web intent instead of starting
        // a purchase.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(web.getDataString().startsWith("https://www.paypal.com/"));

        shadowOf(activity).clickMenuItem(R.id.action_donate);
        // The negative button declines, which stores the decline time.
        TestHost.clickDialogButton(activity, "donate-dialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs(activity).getLong(DONATE_MINS, 0) > 0);
    }

    @Test
    public void donateDialogAfterSuccessWaitsThirtyDaysAfterDonatingAndTwentyMinutesAfterDeclining() throws Exception {
        MainActivity activity = TestHost.launch().get();
        long now = System.currentTimeMillis();
        // Each row holds the last donation time, the last decline time and whether the prompt
        // should show. At 29 days after donating and 19 minutes after declining it stays away, at
        // 31 days and 21 minutes it shows, and with neither time set it shows.
        long[][] cases = {{now - 29L * 86400000L, 0, 0}, {0, now - 19L * 60000L, 0},
                {now - 31L * 86400000L, now - 21L * 60000L, 1}, {0, 0, 1}};
        for (long[] each : cases) {
            prefs(activity).edit().putLong(DONATE_DAYS, each[0]).putLong(DONATE_MINS, each[1]).commit();
            activity.maybeShowDonateDialog();
            // Idling the main looper commits any pending show before the lookup, and a shown
            // dialog is dismissed so that the next case starts without one.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("donate-dialog");
            assertEquals(each[2] == 1, shown != null);
            if (shown != null) {
                shown.dismiss();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        // The Backup button on page 2 brings up the prompt too, with both times at 0 from the
        // loop's last case.
        TestHost.showPage(activity, 2);
        TestHost.clickButton(TestHost.page(activity, 2).getView(), activity.getString(R.string.backup));
        idleMainUntil(() -> activity.getFragmentManager().findFragmentByTag("donate-dialog") != null);
    }

    @Test
    public void newerVersionInTheStoreOffersTheUpdate() throws Exception {
        MainActivity activity = TestHost.launch().get();
        assertNull(activity.getFragmentManager().findFragmentByTag("update-dialog"));
        PlayStore.setNewestVersionCode(2);
        // The update check happens when an activity is set up, so a second activity is built after
        // a newer version code is set; the first one showed no update dialog.
        MainActivity updated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Accepting the update opens the same store link as Rate.
        TestHost.clickDialogButton(updated, "update-dialog", DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(updated).getNextStartedActivity();
        assertEquals(updated.getString(R.string.rate_link), rate.getDataString());
    }

    @Test
    public void messageAndAccountDialogsShowWhatTheyAreGiven() throws Exception {
        MainActivity activity = TestHost.launch().get();
        BookmarkDialogFragment message = new BookmarkDialogFragment();
        // prepareMessage sets the title and body before show, and prepareAccountChooser lists one
        // entry for each account given.
        message.prepareMessage("Saved", "All done.");
        message.show(activity.getFragmentManager(), "message");
        AlertDialog shown = dialog(activity, "message");
        assertEquals("Saved", shadowOf(shown).getTitle().toString());
        assertEquals("All done.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        BookmarkDialogFragment chooser = new BookmarkDialogFragment();
        chooser.prepareAccountChooser(java.util.List.of("Local", "user@example.com"));
        chooser.show(activity.getFragmentManager(), "accounts");
        assertEquals(2, dialog(activity, "accounts").getListView().getCount());
    }

    @Test
    public void withoutABrowserTheDialogShowsAndItsCheckedBoxReloadsTheList() throws Exception {
        // Built directly rather than through TestHost.launch, this activity shows the no-AOSP
        // dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog noBrowser = dialog(activity, "no-AOSP");
        assertTrue(noBrowser.isShowing());
        Bookmark later = new Bookmark("https://later.example/", "Later", 1, 0, false);
        later.originalId = 99;
        ManageBookmarkHelper.insertBookmark(activity.getContentResolver(), later);
        ((CheckBox) noBrowser.findViewById(R.id.dialog_no_aosp_checkbox)).setChecked(true);
        TestHost.clickDialogButton(activity, "no-AOSP", DialogInterface.BUTTON_NEUTRAL);
        TestHost.idleMainUntil(() -> TestHost.titles(TestHost.manage(activity)).contains("Local"));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_aosp_browser), ShadowToast.getTextOfLatestToast());
    }
}
