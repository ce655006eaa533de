package com.melriria.bookmarktool.dialog;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriria.bookmarktool.FilePickerActivity;
import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.WebViewActivity;
import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.billing.SnackbarFactory;
import com.melriria.bookmarktool.data.AccountItemBuilder;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.data.BookmarkAdapter;
import com.melriria.bookmarktool.data.BookmarkHolder;
import com.melriria.bookmarktool.data.BookmarksLoadedListener;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;
import com.melriria.bookmarktool.task.CursorResult;
import com.melriria.bookmarktool.task.ExportTaskParams;
import com.melriria.bookmarktool.task.HtmlImportParams;
import com.melriria.bookmarktool.task.ImportParams;
import com.melriria.bookmarktool.task.JsonImportParams;
import com.melriria.bookmarktool.task.LoadParams;
import com.melriria.bookmarktool.task.SelectParams;
import com.melriria.bookmarktool.task.XmlImportParams;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The <code>ListFragment</code> responsible for importing bookmarks from Google
 * or a JSON, XML or HTML file.
 */
@SuppressWarnings("deprecation")
public class ImportFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks, BookmarkActionListener,
        BookmarksLoadedListener {

    /**
     * Null whenever no import list is shown. initialiseList creates it and resetImport clears it,
     * so every use checks it first.
     */
    private BookmarkAdapter listAdapter;
    /**
     * Which import source is in progress. At most one is true after an activity result. They are
     * saved across rotation and decide the action bar and the cancel item.
     */
    boolean googlePending, filePending;
    /**
     * Row id of the folder that imported bookmarks go into. It is set by initialiseList before any
     * import or parse task is started, and kept across rotation.
     */
    long importFolderId;
    /**
     * The navigation mode of MainActivity, refreshed in updateActionBar and onUriChanged. It is
     * passed to import and export, and only mode 0 triggers the rename prompt.
     */
    byte currentUri;
    boolean menuVisible;
    /**
     * Lets the rename prompt appear only once per import. resetImport clears it.
     */
    boolean bookmarksLoaded;

    // help with rotation
    boolean restoring;
    /**
     * created is set in onCreate. restoring is true when a saved state exists, and initialiseList
     * also sets it once the folder and loader are set up.
     */
    boolean created;

    /**
     * Bundle keys for the pending flags and the import folder. They are written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String GOOGLE_KEY = "com.melriria.bookmarktool.googleboolean";
    private static final String FILE_KEY = "com.melriria.bookmarktool.fileboolean";
    private static final String FOLDER_KEY = "com.melriria.bookmarktool.importfolder";

    /**
     * Handle the result identifying whether we need to import a Google
     * Bookmarks file or not.
     *
     * @param resultCode Identifies successful or failed import.
     */
    private void handleGoogleResult(int resultCode) {
        // 0: google import
        if (resultCode == android.app.Activity.RESULT_OK) {
            Logger.info("[processGoogle] RESULT_OK.");
            // show loading progress bar
            startProgress();
            // let's initiate the parsing of the google bookmarks
            googlePending = true;
            // This must run before the task is built. It creates the import folder and sets the
            // importFolderId the task receives.
            initialiseList(null, true);
            new ParseXmlTask(this).execute(LoadParams.create(getActivity(), importFolderId));
        } else {
            Logger.info("[processGoogle] RESULT_CANCELED.");
            // A cancelled download or a failed one both drop any partial import.
            SnackbarFactory.makeSnackbar(getActivity().findViewById(R.id.import_snackbar),
                    R.string.import_fail, 0).show();
            resetImport();
            googlePending = false;
        }
        // Only one import source may be pending at a time.
        filePending = false;
    }

    /**
     * Handle the result identifying whether we need to import a HTML, XML or
     * JSON file or not.
     * @param resultCode Identifies successful or failed import.
     * @param data The intent containing the filename.
     */
    private void handleFileResult(int resultCode, Intent data) {
        // 1: json, xml or html import
        if (resultCode == Activity.RESULT_OK) {
            Logger.info("[processFile] RESULT_OK.");
            // parse intent for filename
            if (data.hasExtra("file_path")) {
                // The picker returns the chosen file under the same "file_path" key that
                // importFile used for the starting directory.
                String filename = data
                        .getStringExtra("file_path");
                Logger.info("[processFile] filename: '%s'.",
                        filename);
                // show loading progress bar
                startProgress();
                filePending = true;
                initialiseList(null, true);
                // Matching is case-sensitive. Anything not ending in ".json" or ".xml", including
                // ".htm", ".html" and upper-case extensions, goes to the HTML importer.
                if (filename.endsWith(".json")) {
                    // start import
                    new ImportJsonTask(this).execute(JsonImportParams.of(getActivity(),
                            filename, importFolderId));
                } else if (filename.endsWith(".xml")) {
                    new ImportXmlTask(this).execute(
                            XmlImportParams.create(getActivity(), filename, importFolderId));
                } else {
                    new ImportHtmlTask(this).execute(
                            HtmlImportParams.of(getActivity(), filename, importFolderId));
                }
            } else {
                // A result with no file path starts no import.
                filePending = false;
            }
        } else {
            Logger.info("[processFile] RESULT_CANCELED.");
            filePending = false;
        }
        // Only one import source may be pending at a time.
        googlePending = false;
    }

    /**
     * Launch a dialog so we can edit the folder name.
     *
     * @param position Indicates the position in the list adapter.
     */
    private void editListItem(int position, String title) {
        // position is an index into the adapter's current rows. title is the dialog title; the
        // context menu passes "".
        if (listAdapter != null) {
            Logger.info("[editListItem] long click: '%s'.",
                    listAdapter.getItemAt(position).title);
            BookmarkDialogFragment editDialog = new BookmarkDialogFragment();
            editDialog.prepareEditFolder(title, listAdapter.getItemAt(position));
            editDialog.show(getFragmentManager(), "edit-folder");
        }
    }

    /**
     * We can choose to import only a specific folder of the bookmarks and
     * not them all.
     *
     * @param position Position of the item in the list adapter where the action
     *                 occured.
     * @param selected Identifies whether we should mark for selected (true) or deselect
     *                 (false).
     */
    private void setFolderSelected(int position, boolean selected) {
        if (listAdapter != null) {
            Logger.info("[deselectFolder] long click: '%s'.",
                    listAdapter.getItemAt(position).title);
            startProgress();
            // The task receives the row id, not the list position.
            new SelectImportFolderTask(this).execute(SelectParams.create(
                            getActivity().getApplicationContext(),
                            listAdapter.getItemAt(position).id, selected));
        }
    }

    /**
     * Setup the list view initially.
     * @param savedState The saved state handed to the list adapter.
     * @param restoring Forces the import folder to be created and the loader to be started.
     */
    private void initialiseList(Bundle savedState, boolean restoring) {
        // A fresh adapter is built on every call. savedState is null for a new import and the saved
        // instance state after rotation.
        listAdapter = new BookmarkAdapter(getActivity(), BookmarkAdapter.typeFolder);
        listAdapter.restoreState(savedState);
        setListAdapter(listAdapter);
        Logger.info("[initialiseList] mRestore: '%b'.",
                this.restoring);
        // After rotation the loader already exists, so it is restarted to pick up the restored
        // adapter's where clause.
        if (this.restoring && !restoring) {
            Logger.info("[initialiseList] restarting loader.");
            getLoaderManager().restartLoader(0, null, this);
        }
        // This is false only when restoring from rotation: the rows from the earlier import stay
        // and no new folder is made. Import starts pass true and always rebuild.
        if (!this.restoring || restoring) {
            Logger.info("[initialiseList] starting loader for first time.");
            // Rows left from any previous import are removed before the new folder is inserted.
            ImportBookmarkHelper.clearBookmarks(getActivity().getContentResolver());
            Bookmark newFolder = AccountItemBuilder.create()
                    .setId(1L)
                    .setOriginalId(1L)
                    .setUrl("")
                    .setTitle(getString(R.string.imported))
                    .setFolder(1)
                    .setAccountName(getString(R.string.imported))
                    .build();
            // insert to db
            Uri insertedUri = ImportBookmarkHelper.insertBookmark(
                    getActivity().getContentResolver(), newFolder);
            if (insertedUri != null) {
                // The row id is only known after the insert, so a second update stores it. A URI
                // ending in /42 gives importFolderId, id and originalId all 42.
                importFolderId = ContentUris.parseId(insertedUri);
                newFolder.id = importFolderId;
                newFolder.originalId = importFolderId;
                ImportBookmarkHelper.updateBookmark(
                        getActivity().getContentResolver(), newFolder);
            } else {
                // If the insert fails, the import falls back to folder id 1.
                importFolderId = 1L;
            }
            // restartLoader drops a loader left from an earlier import, so the new folder is queried.
            getLoaderManager().restartLoader(0, null, this);
            // Later calls from onActivityCreated will restart the loader instead of starting it.
            this.restoring = true;
        }
    }

    /**
     * Import the bookmarks of the import folder.
     * @param result Unused result of the edit operation.
     */
    private void importBookmarks(Integer result) {
        // load the imported folder from the database
        Bookmark importedFolder = ImportBookmarkHelper.queryBookmark(
                getActivity().getContentResolver(), importFolderId);
        // The folder is placed under parent 1 and stripped of account name and type before the
        // import task gets it.
        importedFolder.parent = 1;
        importedFolder.accountName = null;
        importedFolder.accountType = null;
        Logger.info("bookmark id: %d, orginalId: %d, parent: %d, accName: %s, accType: %s",
                importedFolder.id, importedFolder.originalId, importedFolder.parent, importedFolder.accountName, importedFolder.accountType);
        // show loading progress bar
        startProgress();
        // start the import
        new ImportTask(this).execute(ImportParams.of(
                getActivity().getApplicationContext(),
                importedFolder, currentUri));
    }

    /**
     * OS and device specific file location information.
     *
     * @param show Identifies whether or not we need to show export file information.
     */
    private void setExportFileDetails(boolean show) {
        if (show) {
            // Resolves to <external storage>/BookmarkBackup/bookmarks.html. This is only shown,
            // not checked for existence.
            File export = new File(Environment.getExternalStorageDirectory(),
                    "BookmarkBackup" + File.separatorChar + "bookmarks.html");
            View root = getView();
            // getView is null until onCreateView has run, since setMenuVisibility can be called
            // earlier.
            if (root != null) {
                TextView location = (TextView) root
                        .findViewById(R.id.html_location_path);
                if (location != null) {
                    location.setText(export.toString());
                    Logger.info("[setExportFileDetails]Export Location: '%s'.",
                            export);
                } else {
                    Logger.info("[setExportFileDetails] location view is null.");
                }
            }
        }
    }

    /**
     * Clear the imported bookmarks and reset both tasks.
     */
    final void resetImport() {
        // Tasks call this from onPostExecute, possibly after the fragment has been detached. In
        // that case nothing is changed.
        if (isAdded() && getActivity() != null) {
            ImportBookmarkHelper.clearBookmarks(getActivity().getContentResolver());
            setListAdapter(null);
            listAdapter = null;
            googlePending = false;
            filePending = false;
            // The next successful load may show the rename prompt again.
            bookmarksLoaded = false;
            updateActionBar();
        }
    }

    /**
     * Configure the action bar depending on whether an import is pending.
     */
    private void updateActionBar() {
        Logger.info(
                "[setupActionbar] visible: %b, google: %b, file: %b.", menuVisible,
                googlePending, filePending);
        // Only the visible page touches the shared action bar. The main bar is used while an
        // import is pending, the secondary one otherwise.
        if (menuVisible && getActivity() != null) {
            if (googlePending || filePending) {
                AppUtils.configureMainActionBar(getActivity());
                getActivity().invalidateOptionsMenu();
            } else {
                AppUtils.configureSecondaryActionBar(getActivity());
                getActivity().invalidateOptionsMenu();
            }
            // currentUri is overwritten from MainActivity whenever the action bar is updated, so
            // the host must be MainActivity.
            currentUri = ((MainActivity) getActivity()).navigationMode;
        }
    }

    /**
     * Select all the bookmarks in our list adapter.
     */
    private void selectAllBookmarks() {
        if (listAdapter != null) {
            listAdapter.selectAll(getActivity());
            // The selection count can change the menu, so the action bar is rebuilt.
            updateActionBar();
        }
    }

    /**
     * Deselect all the bookmarks in our list adapter.
     */
    private void deselectAllBookmarks() {
        if (listAdapter != null) {
            listAdapter.deselectAll(getActivity());
            updateActionBar();
        }
    }

    /**
     * Show loading progress bar.
     */
    private void startProgress() {
        // Tasks can finish after the fragment has left its activity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgress();
        }
    }

    /**
     * Stop loading progress bar.
     */
    final void stopProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Called by ImportTask after a successful import.
     */
    final void markImported() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).maybeShowDonateDialog();
        }
    }

    private void commitChanges() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showDonateWarning();
        }
    }

    /**
     * When the list selection changes, we want to refresh the list.
     *
     * @param currentUri Identifies which list we will use when importing or exporting
     *                   (account-type).
     */
    public void onUriChanged(byte currentUri) {
        Logger.info("[uriChange] currentUri: %d.", currentUri);
        this.currentUri = currentUri;
        // Switching lists discards any pending import and its rows.
        resetImport();
    }

    public void populateList(Loader<Cursor> loader, Cursor data) {
        try {
            // Loads can finish after a reset or a detach. With no adapter the cursor is not used.
            if (getActivity() != null && isAdded() && data != null && listAdapter != null) {
                // The selected count is loaded before the new cursor is shown, so the action bar
                // refresh below sees it.
                listAdapter.loadSelectedCount(getActivity());
                listAdapter.changeCursor(data);
                updateActionBar();
            }
        } catch (Exception ex) {
            // Any failure while swapping the cursor is logged and the list is left as it was.
            Logger.error(ex, "Something went wrong");
        }
    }

    /**
     * Once bookmarks load, try and show a dialog so we can edit the folder name.
     *
     * @param result Object used to determine whether bookmarks successfully
     *               loaded.
     */
    @Override
    public void onBookmarksLoaded(CursorResult result) {
        Logger.info("[onBookmarksLoaded] success: %b.",
                result.success);
        // Only the first successful load in mode 0 prompts to rename the folder at row 0.
        if (result.success && !bookmarksLoaded && currentUri == 0) {
            editListItem(0, getString(R.string.enter_folder_name));
        }
        // Set even on failure, so a failed first load suppresses the prompt until resetImport.
        bookmarksLoaded = true;
    }

    /**
     * Assign button click tag so we know whether to import the folder or not.
     *
     * @param holder Object used to apply changes to a Bookmark item.
     */
    @Override
    public void onConfirm(BookmarkHolder holder) {
        // State 1 is a folder rename: the title is copied into accountName and saved. Any other
        // state confirms the import.
        if (holder.dialogType == 1) {
            Logger.info("[onPositiveClick] Clicked OK. Title: '%s', account name: '%s'.",
                    holder.bookmark.title, holder.bookmark.accountName);
            holder.bookmark.accountName = holder.bookmark.title;
            Logger.info("[onPositiveClick] Clicked OK. Title: '%s', account name: '%s'.",
                    holder.bookmark.title, holder.bookmark.accountName);
            ImportBookmarkHelper.updateBookmark(getActivity().getContentResolver(), holder.bookmark);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // user has confirmed they want to import
            importBookmarks(0);
        }
    }

    /*
     * Interface methods
     */

    /**
     * When they press back, check our listAdapter to see where we are in the list.
     * If we're one level deep, we cancel the import.
     * If we're higher, we simply go up a level in our list.
     *
     * @return True if the back press was handled here, false otherwise.
     */
    public boolean handleBackPressed() {
        boolean consumed;
        Logger.info("[onBackButtonPressed] processing...");
        // If the adapter went up a folder level, the loader is restarted because its where clause
        // changed. Otherwise a pending import is cancelled. With neither, the press is left to the
        // host.
        if (listAdapter != null && listAdapter.handleBackPress()) {
            // back button handled by bookmarkAdapter
            getLoaderManager().restartLoader(0, null, this);
            consumed = true;
        } else if (googlePending || filePending) {
            // we back'ed out of import from Google or file
            resetImport();
            consumed = true;
        } else {
            // not handled, let fragment do it
            consumed = false;
        }
        return consumed;
    }

    /**
     * Confirm that the bookmarks should be imported.
     */
    public void applyChanges() {
        Logger.info("[applyChanges] Import apply changes.");
        commitChanges();
    }

    /**
     * Handle the click on decline button.
     *
     * @param holder Object used to apply changes to a Bookmark item.
     */
    @Override
    public void onDecline(BookmarkHolder holder) {
        Logger.info("[onEditFolderNegativeClick] Clicked Cancel. Title: '%s'.",
                holder.bookmark.title);
        // Only state 9 cancels the whole import on decline. Other states just close the dialog.
        if (holder.dialogType == 9) {
            resetImport();
        }
    }

    /**
     * Export the bookmarks to a HTML file.
     */
    public void exportHTML() {
        startProgress();
        // Exports the list selected by currentUri.
        new ExportHtmlTask(this).execute(ExportTaskParams.create(
                getActivity(), currentUri));
    }

    /**
     * Launch the <code>FilePickerActivity</code>. We take the result in
     * <code>onActivityResult</code>.
     */
    public void importFile() {
        Logger.info("[importFile] called.");
        if (AppUtils.isExternalStorageAvailable()) {
            Intent intent = new Intent(getActivity(),
                    FilePickerActivity.class);
            // The same "file_path" key carries the chosen file back in the result.
            intent.putExtra("file_path", Environment
                    .getExternalStorageDirectory().toString());
            Logger.info("[importFile] storage: '%s'.",
                    Environment.getExternalStorageDirectory());
            // ".htm" and ".html" files both reach the HTML importer in handleFileResult.
            ArrayList<String> extensions = new ArrayList<>();
            extensions.add(".htm");
            extensions.add(".html");
            extensions.add(".json");
            extensions.add(".xml");
            intent.putExtra("accepted_file_extensions",
                    extensions);
            // Request code 1 is dispatched to handleFileResult.
            startActivityForResult(intent, 1);
        } else {
            SnackbarFactory.makeSnackbar(getActivity().findViewById(R.id.import_snackbar),
                    R.string.import_fail, 0).show();
        }
    }

    /**
     * Launch the <code>WebViewActivity</code>.
     * We delay the start of the import until we have a result stating it was
     * successful.
     */
    public void importGoogle() {
        // Request code 0 is dispatched to handleGoogleResult.
        Logger.info("[importGoogle] called.");
        // start google bookmark download, result is in onActivityResult()
        startActivityForResult(new Intent(getActivity()
                .getApplicationContext(), WebViewActivity.class), 0);
    }

    /*
     * Overridden Fragment methods
     */

    /**
     * Register the context menu and restore the list if an import was pending.
     *
     * @param savedInstanceState The saved state handed to the list adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("[onActivityCreated] create: %b, restore: %b.", created, restoring);
        registerForContextMenu(getListView());
        updateActionBar();
        // After rotation the list is rebuilt only if an import was pending. Passing false keeps
        // the rows imported before rotation.
        if (created && restoring && (googlePending || filePending)) {
            initialiseList(savedInstanceState, false);
        }
    }

    /**
     * Analyzes the data of the request result. Initiates the import of Google
     * bookmarks and the other bookmark files.
     *
     * @param requestCode Indicates which type of bookmark to import: Google Bookmarks
     *                    or file.
     * @param resultCode  Indicates whether we need to show an error on the screen or
     *                    not.
     * @param data        Contains the filename of the bookmarks file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("[onActivityResult] requestCode: %d.",
                requestCode);
        // Other request codes are ignored.
        switch (requestCode) {
            case 0:
                // google bookmarks
                handleGoogleResult(resultCode);
                break;
            case 1:
                // import from file
                handleFileResult(resultCode, data);
                break;
        }
    }

    /**
     * Setup the <code>AdapterContextMenuInfo</code> so we know where the
     * long press occurred.
     *
     * @return Returns false to allow normal context menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case R.id.import_context_menu_edit:
                // Edit folder
                editListItem(menuInfo.position, "");
                handled = true;
                break;
            case R.id.import_context_menu_select_folder:
                // Mark import folder
                setFolderSelected(menuInfo.position, true);
                handled = true;
                break;
            case R.id.import_context_menu_deselect_folder:
                // Unmark import folder
                setFolderSelected(menuInfo.position, false);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Nothing much to do except pull out the state if we are being restored.
     *
     * @param savedInstanceState We are only given the saved instance state if we are being restored.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("[onCreate] called.");
        created = true;
        // A non-null state means rotation. The pending flags are restored before onActivityCreated
        // uses them.
        if (savedInstanceState == null) {
            this.restoring = false;
        } else {
            Logger.info("[onCreate] We're being restored.");
            this.restoring = true;
            googlePending = savedInstanceState
                    .getBoolean(GOOGLE_KEY);
            filePending = savedInstanceState.getBoolean(FILE_KEY);
            importFolderId = savedInstanceState.getLong(FOLDER_KEY);
        }
    }

    /**
     * Inflate the context menu when we long click on a <code>Bookmark</code>.
     *
     * @param menu Menu of which items will be displayed.
     * @param v View of which item was clicked.
     * @param menuInfo More information about which item was clicked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(
                R.menu.import_context_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(listAdapter.getItemAt(info.position).title);
    }

    /**
     * When we first create the loader it refers to the whole Bookmarks table.
     * The methods than update the contents of the loader with specific queries.
     *
     * @param id   Unused. The ID of the loader. We simply return the same
     *             loader for bookmarks and folders because database query is
     *             the same.
     * @param args Unused variable. Allows us to pass extra parameters to the
     *             loader if we want.
     * @return <code>Loader</code> containing the cursor pointing to the
     * results of our query.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.info("[onCreateLoader] loading list with bookmarks. ");
        // The where clause is read from the adapter only when the loader is created, so changes
        // need restartLoader. Folders sort first, then by position, and _id breaks ties.
        return new CursorLoader(getActivity(), BookmarkConstants.importContentUri,
                BookmarkConstants.importColumns, listAdapter.getWhereClause(),
                listAdapter.getWhereClauseArgs(), "folder DESC, position ASC, _id ASC");
    }

    /**
     * Inflate the options menu.
     *
     * @param menu Menu with the different options.
     * @param inflater MenuInflater object used to parse the inflater xml file.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_import, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Enables the options menu and inflates the import list layout.
     *
     * @param inflater LayoutInflater object used to parse the main xml file.
     * @param container ViewGroup object used to hold the contents of the view.
     * @param aSavedInstance Bundle object that holds the saved instance.
     * @return The inflated view.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle aSavedInstance) {
        Logger.info(
                "[onCreateView] called. Returning our custom list view.");
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.import_bookmark_list, container,
                false);
    }

    /**
     * Open the bookmark folder if it is one, otherwise toggle the item.
     *
     * @param l The list view where the click happened.
     * @param v View used to switch the view either to reveal the bookmark or open
     *          up a URL.
     * @param position Identifies the position of the item.
     * @param id Id of the item clicked.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (listAdapter.toggleItem(v, position, id)) {
            // No break: opening a folder requeries and then falls through to refresh the menu like
            // a toggle. Other results change nothing.
            case 1:
                // user clicked on a folder
                getLoaderManager().restartLoader(0, null, this);
            case 0:
                getActivity().invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Calls the <code>populateList</code> method.
     *
     * @param loader Loader that has finished executing the query or update.
     * @param data Carries the cursor object that contains the data in a raw form.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader always delivers a Cursor from onCreateLoader.
        populateList(loader, (Cursor) data);
    }

    /*
     * Overridden LoderManager.LoaderCallbacks<Cursor> methods
     */

    /**
     * Remove the cursor from the listAdapter so the cursor can be garbage
     * collected.
     *
     * @param loader Loader that was interrupted.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Logger.info("Loader reset.");
        if (listAdapter != null) {
            // The adapter must stop using the cursor once the loader resets it.
            listAdapter.changeCursor(null);
        }
    }

    /**
     * Select all or deselect all bookmarks, to import via
     * <code>ImportTask</code>, or cancel the import.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.import_menu_select_all:
                Logger.info("[onOptionsItemSelected] Select all bookmarks.");
                selectAllBookmarks();
                break;
            case R.id.import_menu_deselect_all:
                Logger.info("[onOptionsItemSelected] Deselect all bookmarks.");
                deselectAllBookmarks();
                break;
            case R.id.import_menu_cancel:
                // reset import
                Logger.info("[onOptionsItemSelected] Revert changes.");
                // Cancel drops the imported rows and both pending flags.
                resetImport();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Activate or deactivate the select all and deselect all options
     * depending on if there are elements in the list or not. Also configure
     * the cancel button.
     *
     * @param menu Menu of which items will be displayed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // With only one row, selecting or deselecting all makes no sense, so both items are
            // hidden.
            if (listAdapter != null && listAdapter.getCount() > 1) {
                menu.findItem(R.id.import_menu_select_all).setVisible(true);
                menu.findItem(R.id.import_menu_deselect_all).setVisible(true);
            } else {
                menu.findItem(R.id.import_menu_select_all).setVisible(false);
                menu.findItem(R.id.import_menu_deselect_all).setVisible(false);
            }
            if (googlePending  || filePending) {
                menu.findItem(R.id.import_menu_cancel).setVisible(true);
            } else {
                menu.findItem(R.id.import_menu_cancel).setVisible(false);
            }
        } catch (NullPointerException ex) {
            // A menu lacking one of these items is logged instead of crashing.
            Logger.error(ex, "[onPrepareOptionsMenu] menu object null.");
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Store the adapter state and the pending imports in the bundle so we can
     * handle rotation.
     *
     * @param outState Bundle object that can be used to hold the state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("[onSaveInstanceState] called.");
        if (listAdapter != null) {
            listAdapter.saveState(outState);
        }
        // Read back in onCreate after rotation.
        outState.putBoolean(GOOGLE_KEY, googlePending);
        outState.putBoolean(FILE_KEY, filePending);
        outState.putLong(FOLDER_KEY, importFolderId);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        Logger.info(
                "[setMenuVisibility] menuVisible: %b, google: %b, file: %b.",
                visible, googlePending, filePending);
        // Stored first so updateActionBar sees the new visibility.
        menuVisible = visible;
        updateActionBar();
        // The export path is only filled in when the page becomes visible.
        setExportFileDetails(visible);
        super.setMenuVisibility(visible);
    }
}
