/*
 * Builds one of several alert dialogs, chosen by the numeric dialogType in a shared BookmarkHolder
 * request, and reports the user's choice to the hosting activity. A caller first runs one prepare,
 * show or setDialogType method to store the type and any title, message, bookmark or account
 * names, and then calls show. onCreateDialog reads that stored state to build the dialog. Most
 * button listeners are given this fragment and call onConfirm or onDecline on the listener
 * captured in onAttach, passing the same request, before dismissing. The fragment is retained
 * across configuration changes, so the prepared state survives rotation.
 */
package com.melriria.bookmarktool.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.data.BookmarkHolder;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Dialog fragment that builds the app's dialogs by type and reports
 * the user's choice back to the hosting activity.
 *
 */
public class BookmarkDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * Set in onAttach from the hosting activity. The listener classes call it, so the fragment
     * must be attached before any button is pressed.
     */
    BookmarkActionListener listener;
    /**
     * Carries the dialog type, the edited bookmark and the chosen position out to the host. The
     * same object is handed to every callback.
     */
    BookmarkHolder request = new BookmarkHolder();
    //List of available user accounts
    private List<String> accountNames = new ArrayList<>();
    //Title for the message dialog
    private String title;
    //Message for edit folder and message dialogs
    private String message;

    /**
     * Prepare AOSP dialog
     */
    public void showNoAospDialog() {
        // Type 4 inflates dialog_no_aosp. Its checkbox state later picks between confirm and
        // decline.
        request.dialogType = 4;
    }

    /**
     * Sets any type directly. It is the only shown way to reach types 6 and 7, the donate dialogs.
     */
    public void setDialogType(byte dialogType) {
        request.dialogType = dialogType;
    }

    /**
     * Type 1 needs a non-null bookmark. onCreateDialog reads its title into the text field, and
     * the confirm listener writes the edited title back into it.
     */
    public void prepareEditFolder(String message, Bookmark bookmark) {
        request.bookmark = bookmark;
        request.dialogType = 1;
        this.message = message;
    }

    /**
     * Type 2 lists the accounts to choose from. The tapped row comes back in request.pos.
     */
    public void prepareAccountChooser(List<String> accountNames) {
        request.dialogType = 2;
        // Names are appended, not replaced, so a second call lists both sets. For example, calls
        // with [a, b] and then [c] give three rows.
        this.accountNames.addAll(accountNames);
    }

    /**
     * Type 3 shows the title and message with OK and Cancel.
     */
    public void prepareMessage(String title, String message) {
        request.dialogType = 3;
        this.title = title;
        this.message = message;
    }

    /**
     * Prepare help dialog
     */
    public void showHelpDialog() {
        // Type 5 shows help text rendered from HTML string resources.
        request.dialogType = 5;
    }

    /**
     * Prepare update dialog
     */
    public void showUpdateDialog() {
        // Type 8 asks Yes or No about an update.
        request.dialogType = 8;
    }

    /**
     * Type 9 shows a warning with Yes and No buttons.
     */
    public void showWarningDialog() {
        request.dialogType = 9;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails if the activity does not implement BookmarkActionListener. The exception
        // is then rethrown with the activity's description prefixed to the message.
        try {
            listener = (BookmarkActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditFolderDialogListener");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.log("[onClick] which item selected: %d", which);
        // Called for taps on the single-choice rows of the type 2 dialog, where pos records the
        // tapped row index. If the user never taps, pos keeps whatever value it already had, even
        // though row 0 appears checked.
        request.pos = which;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The switch below configures the builder. An unknown type falls to default and yields a
        // dialog with no title, content or buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (request.dialogType) {
            case 1:
                // Inflate and set the layout for the dialog.
                final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_folder, null);
                final EditText titleInput = (EditText) v.findViewById(R.id.dialog_edit_folder_title);
                // Prefills the field with the current folder title. This throws if
                // request.bookmark is null.
                titleInput.setText(request.bookmark.title);
                // Build the dialog.
                builder.setIcon(R.drawable.ic_dialog_folder)
                        .setTitle(R.string.edit_folder)
                        .setView(v)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new EditFolderConfirmListener(this, titleInput))
                        .setNegativeButton(android.R.string.cancel, new EditFolderCancelListener(this));
                break;
            case 2:
                // Each row uses the single-choice layout. Row 0 is pre-checked, and taps are
                // delivered to this fragment's onClick.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_single_choice, accountNames);
                builder.setIcon(R.drawable.ic_dialog_folder)
                        .setTitle(R.string.choose_account)
                        .setSingleChoiceItems(adapter, 0, this)
                        .setPositiveButton(android.R.string.ok, new AccountConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, new AccountCancelListener(this));
                break;
            case 3:
                // Title and message come from prepareMessage; if it was never called, both are
                // null.
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new MessageConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, new MessageCancelListener(this));
                break;
            case 4:
                final View aospView = getActivity().getLayoutInflater().inflate(R.layout.dialog_no_aosp, null);
                final CheckBox checkBox = (CheckBox) aospView.findViewById(R.id.dialog_no_aosp_checkbox);
                // Not cancelable, so Back cannot close it. The neutral button is the only way out,
                // and it always reports either confirm or decline.
                builder.setIcon(R.drawable.ic_error)
                        .setTitle(R.string.no_aosp_browser)
                        .setView(aospView)
                        .setCancelable(false)
                        .setNeutralButton(R.string.understand, new NoAospListener(this, checkBox));
                break;
            case 5:
                final ScrollView scrollView = new ScrollView(getActivity());
                // This local TextView shadows the message field inside this case.
                final TextView message = new TextView(getActivity());
                // The two help strings are joined before HTML parsing. Image tags are resolved by
                // HtmlImageGetter, and the null tag handler leaves unknown tags to the default
                // handling.
                message.setText(Html.fromHtml(getString(R.string.dialog_help_message0) +
                            getString(R.string.dialog_help_message3), HtmlImageGetter.create(getActivity()), null));
                Linkify.addLinks(message, Linkify.ALL);
                // The pixel dimension is truncated to an int, so 16.5 becomes 16.
                int padding = (int)getResources().getDimension(R.dimen.default_padding);
                message.setPadding(padding, padding, padding, padding);
                scrollView.addView(message);
                builder.setIcon(R.drawable.ic_help)
                        .setTitle(R.string.dialog_help_title)
                        .setCancelable(true)
                        .setView(scrollView)
                        .setNeutralButton(R.string.action_close, new HelpCloseListener(this));
                break;
            case 6:
                final View donateView = getActivity().getLayoutInflater().inflate(R.layout.dialog_donate, null);
                final ImageView donateButton = (ImageView) donateView.findViewById(R.id.donate_button);
                // The donate image confirms through a plain view click rather than a dialog
                // button. The dialog's only button is the negative one.
                donateButton.setOnClickListener(new DonateClickListener(this));
                // Build the dialog.
                builder.setTitle(R.string.donate_title)
                        .setView(donateView)
                        .setCancelable(false)
                        .setNegativeButton(R.string.donate_no_thanks, new DonateCancelListener(this));
                break;
            case 7:
                final View donateGoogleView = getActivity().getLayoutInflater().inflate(R.layout.dialog_donate_google, null);
                final ImageView oneDollar = (ImageView) donateGoogleView.findViewById(R.id.donate_google_one_dollar);
                final ImageView fiveDollar = (ImageView) donateGoogleView.findViewById(R.id.donate_google_five_dollar);
                // The two images set request.pos to 1 or 5 before confirming, so the host can tell
                // them apart.
                oneDollar.setOnClickListener(new DonateOneDollarListener(this));
                fiveDollar.setOnClickListener(new DonateFiveDollarListener(this));
                // Build the dialog.
                builder.setTitle(R.string.donate_title)
                        .setView(donateGoogleView)
                        .setCancelable(false)
                        .setNegativeButton(R.string.donate_no_thanks, new DonateGoogleCancelListener(this));
                break;
            case 8:
                // Title and text here are literal strings, not resources.
                builder.setTitle("Update available")
                        .setMessage("There is an update available.\n\nWould you like to update now?")
                        .setPositiveButton(android.R.string.yes, new UpdateConfirmListener(this))
                        .setNegativeButton(android.R.string.no, new UpdateCancelListener(this));
                break;
            case 9:
                builder.setTitle("Warning")
                        .setIcon(R.drawable.ic_error)
                        .setMessage("It's not possible to import the folder structure into the Chrome or the Samsung browsers.\n\nDo you wish to continue?")
                        .setPositiveButton(android.R.string.yes, new WarningConfirmListener(this))
                        .setNegativeButton(android.R.string.no, new WarningCancelListener(this));
                break;
            default:
                break;
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when the view is destroyed
        if ((getDialog() != null) && getRetainInstance()) {
            // Runs before super.onDestroyView. With no dismiss message, tearing down the view does
            // not remove the retained fragment, so the dialog can be shown again after rotation.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment directly and commits while allowing state loss. Showing after the
        // activity has saved its state therefore does not throw, but the dialog may then not be
        // restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
