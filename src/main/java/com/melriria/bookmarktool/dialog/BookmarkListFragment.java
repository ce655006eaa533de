package com.melriria.bookmarktool.dialog;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.BookmarkAdapter;
import com.melriria.bookmarktool.data.BookmarkHolder;
import com.melriria.bookmarktool.data.BookmarksLoadedListener;
import com.melriria.bookmarktool.data.ItemRequest;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.melriria.bookmarktool.provider.ManageBookmarkHelper;
import com.melriria.bookmarktool.task.CursorResult;
import com.melriria.bookmarktool.task.DeleteTaskParams;
import com.melriria.bookmarktool.task.LoadTaskParams;

import logging.Logger;

/**
 * Fragment to manage a list of bookmarks.
 */
public class BookmarkListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks, BookmarkActionListener, BookmarksLoadedListener {
    /**
     * Null until onActivityCreated runs with created set; onUriChanged, onBackButtonPressed,
     * onSaveInstanceState and onLoaderReset use it without a null check and so require it to
     * exist.
     */
    BookmarkAdapter bookmarkAdapter;
    /**
     * created: set in onCreate and cleared once revertChanges first initialises loader 0.
     * restored: onCreate got saved state. menuVisible: last value passed to setMenuVisibility.
     */
    private boolean created, restored, menuVisible;
    /**
     * While true, the main action bar and the cancel item are shown and back reverts;
     * revertChanges clears it, and it survives recreation through the saved state.
     */
    boolean deleted;
    /**
     * Mode 0 and 1 have their own URI and projection; any other value takes the third branch in
     * onCreateLoader.
     */
    private byte currentUri;

    /**
     * position comes from the context menu; the item at that position is passed to the task
     * together with the manage content URI.
     */
    private void deleteFolder(int position) {
        // User selected to delete the long clicked folder
        if (bookmarkAdapter != null) {
            Logger.debug("[deleteFolder] long click: '%s'.", bookmarkAdapter.getItemAt(position).title);
            showProgress();
            new DeleteFolderTask(this).execute( ItemRequest.create( getActivity().getApplicationContext(),
                    bookmarkAdapter.getItemAt(position), BookmarkConstants.manageContentUri ));
        }
    }

    private void openBookmark() {
        // User selected to open the selected bookmark
        try {
            // With nothing checked, findFirstChecked leads to a NullPointerException that is
            // caught below, so the call only logs.
            String bookmarkUrl = bookmarkAdapter.findFirstChecked().url;
            if (bookmarkUrl != null) {
                Logger.debug("{openBookmark} bookmark url: '%s'.", Uri.parse(bookmarkUrl));
                // The URL itself is used as the chooser title.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(bookmarkUrl)),
                        bookmarkUrl));
            }
        } catch (NullPointerException e) {
            Logger.error(e, "Unable to open bookmark");
        }
    }

    private void shareBookmarks() {
        // User selected to share the selected bookmarks
        // Show progress bar
        showProgress();
        // The task receives the checked items; ShareBookmarksTask hides the progress when the text
        // is ready.
        new ShareBookmarksTask(this).execute(bookmarkAdapter.getCheckedItems());
    }

    private void deleteBookmarks() {
        // User selected to delete the selected bookmarks
        // Show progress bar
        showProgress();
        new DeleteBookmarksTask(this).execute(getActivity().getApplicationContext());
    }

    /**
     * Order matters: deleted is cleared before the menus update, and the table is cleared before
     * loader 0 refills it from the browser.
     */
    final void revertChanges() {
        // User selected to revert unsaved changes
        Logger.debug("[revertChanges] Deleting bookmarks.");
        showProgress();
        // Set deleted to false
        deleted = false;
        // Deleted == false, so update action bars
        updateMenuState();
        // Called unconditionally, unlike updateMenuState, which does nothing while the menu is
        // hidden.
        AppUtils.configureSecondaryActionBar(getActivity());
        // Clear the bookmark table
        ManageBookmarkHelper.clearBookmarks(getActivity().getContentResolver());
        // On a new fragment's first pass initLoader creates loader 0; after that, or when restored
        // (loader 0 is retained), restartLoader forces a new query, since initLoader would reuse
        // the existing loader's data.
        if (created && !restored) {
            getLoaderManager().initLoader(0, null, this);
            created = false;
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Only the fragment whose menu is visible touches the shared action bar and options menu.
     */
    private void updateMenuState() {
        // Update menus
        if (menuVisible && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            if (deleted) {
                AppUtils.configureMainActionBar(getActivity());
            } else {
                AppUtils.configureSecondaryActionBar(getActivity());
            }
        }
    }

    private void selectAll() {
        if (bookmarkAdapter != null) {
            bookmarkAdapter.selectAll(getActivity());
            updateMenuState();
        }
    }

    private void deselectAll() {
        if (bookmarkAdapter != null) {
            bookmarkAdapter.deselectAll(getActivity());
            updateMenuState();
        }
    }

    final void reloadBookmarks() {
        updateMenuState();
        // Loader 1 reads the app's bookmark table, re-queried with the adapter's current where
        // clause.
        getLoaderManager().restartLoader(1, null ,this);
    }

    /**
     * The activity's refreshList flag is consumed only by the visible, attached fragment and
     * cleared after the revert.
     */
    private void revertIfPending() {
        if (menuVisible && isAdded()) {
            // If the menu is visible (i.e.: is on top) and the fragment
            // is added to the parent activity
            if ( ( (MainActivity) getActivity()).refreshList ) {
                // If the refresh list boolean is true when the fragment is
                // displayed, call revertChanges to clear any selected bookmarks
                // and update the displayed list
                revertChanges();
                ( (MainActivity) getActivity()).refreshList = false;
            }
        }
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgress();
        }
    }

    final void hideProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgress();
        }
    }

    final void refreshMainActivity() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).maybeShowDonateDialog();
        }
    }

    /**
     * Notifies that the current Uri has changed.
     */
    public void onUriChanged(byte newUri) {
        // The adapter mode is set before revertChanges so the restarted loaders use the new mode;
        // needs the adapter already created.
        Logger.debug("[uriChange] currentUri: %d.", newUri);
        currentUri = newUri;
        bookmarkAdapter.setMode( newUri );
        revertChanges();
    }

    public void handleLoadedCursor( Loader<Cursor> loader, Cursor data ) {
        Logger.debug("Loader finished.");
        // Rows from loader 0 go to LoadSystemBookmarksTask, which restarts loader 1 on success; a
        // null loader or any other id is shown directly.
        if (loader != null && loader.getId() == 0) {
            // The system bookmarks were loaded; hand them to a background task
            new LoadSystemBookmarksTask(this).execute( LoadTaskParams.create( getActivity().getApplicationContext(), data, currentUri ));
        } else {
            // We're loading the app's bookmarks. Set the appropriate
            // bookmark mode and swap the Cursor associated with the adapter
            bookmarkAdapter.setMode(currentUri);
            bookmarkAdapter.changeCursor(data);
            // Update the menu
            updateMenuState();
            // Hide the progress bar
            hideProgress();
        }
    }

    @Override
    public void onBookmarksLoaded(CursorResult cursorResult) {
        Logger.debug("[onBookmarksLoaded] success: %b.", cursorResult.success);
    }

    @Override
    public void onConfirm(BookmarkHolder bookmarkHolder) {
        // Reload the bookmark list
        Logger.debug("[onNegativeClick] Clicked OK.");
        // Loader 1 re-queries so the list reflects the confirmed change.
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Notifies that the back button has been pressed.
     *
     * @return true if the back button press was handled by this fragment.
     */
    public boolean onBackButtonPressed() {
        Logger.debug("[onBackButtonPressed] processing...");
        // The adapter gets the first chance at back; unsaved changes come second, and only then is
        // the press left to the activity.
        if (bookmarkAdapter.handleBackPress()) {
            // The adapter handled the back press; reload the bookmark list
            getLoaderManager().restartLoader(1, null, this);
            return true;
        } else if (deleted) {
            // If there are changes to save, override the back press functionality
            // and revert the changes as if the user pressed the
            // manage_menu_cancel action menu icon
            revertChanges();
            return true;
        }
        return false;
    }

    public void exportBookmarks() {
        showProgress();
        new SaveBookmarksTask(this).execute(DeleteTaskParams.create(getActivity().getApplicationContext(), currentUri));
    }

    @Override
    public void onDecline(BookmarkHolder bookmarkHolder) {
        // Declining a request of state 4 ends the app
        Logger.debug("[onNegativeClick] Clicked Cancel.");
        // Only state 4 acts on a decline; any other state just logs.
        if (bookmarkHolder.dialogType == 4) {
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        Logger.debug("[onActivityCreated] create: %b, restore: %b.", created, restored);
        // Associate the context menu with the subfolder long click
        registerForContextMenu(getListView());
        updateMenuState();
        showProgress();
        // Restored: a new adapter takes its saved state and loader 1 is restarted. First creation:
        // the adapter is set, but no load starts here. Otherwise the existing adapter is kept.
        if ( created && restored ) {
            // We're being restored from a saved state
            Logger.debug("[onActivityCreated] restarting loader.");
            // Initialize the new BookmarkAdapter and it's associated state.
            bookmarkAdapter = new BookmarkAdapter( getActivity(), BookmarkAdapter.typeBookmark );
            setListAdapter( bookmarkAdapter );
            // Restored after setListAdapter so the list shows the saved state.
            bookmarkAdapter.restoreState(savedInstanceState);
            // We will then manually call restartLoader to get the data for our
            // BookmarkAdapter instance
            getLoaderManager().restartLoader(1, null, this);
        } else if (created) {
            // This is our first time around - - get the BookmarkAdapter instance
            bookmarkAdapter = new BookmarkAdapter( getActivity(), BookmarkAdapter.typeBookmark );
            setListAdapter( bookmarkAdapter );
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result;
        switch (item.getItemId()) {
            case R.id.manage_context_menu_delete_folder:
                // User selected to delete the context menu-selected subfolder
                deleteFolder(info.position);
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("[onCreate] called.");
        // Set the created boolean to true, and then check if we're being restored
        created = true;
        if (savedInstanceState == null) {
            // If we're not being restored
            restored = false;
        } else {
            Logger.debug("[onCreate] We're being restored.");
            restored = true;
            // These keys must match onSaveInstanceState exactly, spelling included.
            deleted = savedInstanceState.getBoolean("com.melriria.bookmkarktool.deleted");
            // Falls back to mode 0 when the key is absent.
            currentUri = savedInstanceState.getByte("com.melriria.bookmkarktool.uri", (byte) 0);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // If we have initialized our BookmarkAdapter instance and the
        // click was on a folder (and not a bookmark object)
        if ( bookmarkAdapter != null
                && bookmarkAdapter.getItemAt( info.position ).folder == 1 ) {
            menu.setHeaderTitle(bookmarkAdapter.getItemAt(info.position).title);
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.manage_context_menu, menu);
        }
    }

    /* (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader;
        switch( id ) {
        // Loader 0 reads the browser's own bookmarks; mode 0 loads all rows, while modes 1 and 2
        // filter on a flag equal to "1".
        case 0:
            // Point the Loader to the browser's bookmarks
            Logger.error("Getting system bookmarks. Current Uri: '%d'.", currentUri);
            switch(currentUri) {
                case 0:
                    // The AOSP browser call requires a different projection
                    cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.browserUri,
                            BookmarkConstants.androidColumns, null, null, "folder DESC, position ASC, _id ASC" );
                    break;
                case 1:
                    // The Chrome call requires a different projection and selection, too
                    cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.chromeUri,
                            BookmarkConstants.browserBookmarkColumns, "bookmark=?", new String[]{"1"},
                            "_id ASC" );
                    break;
                default:
                    // Samsung mode selects by bookmark type
                    cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.sBrowserUri,
                            BookmarkConstants.browserTypeColumns, "bookmark_type=?", new String[]{"1"},
                            "_id ASC" );
                    break;
            }
            break;

        // Any other id (only 1 is used here) reads the app's own copy of the bookmarks.
        default:
            // Point the Loader to the app's bookmark list
            Logger.debug("Loading list with bookmarks. Current Uri: '%d'.", currentUri);

            // Set the request based on the bookmark mode; the browser
            // bookmark modes require different columns
            bookmarkAdapter.setMode( currentUri );
            // Read after setMode so the clause and args match the current mode.
            String whereClause = bookmarkAdapter.getWhereClause();
            String[] whereClauseArgs = bookmarkAdapter.getWhereClauseArgs();
            // Both the clause and the args must be non-null; otherwise the list is emptied,
            // progress hidden and no loader returned.
            if (whereClause != null && whereClauseArgs != null) {
                switch( currentUri ) {
                    case 0:
                        cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.manageContentUri,
                                BookmarkConstants.importColumns, whereClause, whereClauseArgs,
                                "folder DESC, position ASC, _id ASC" );
                        break;
                    case 1:
                        cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.manageContentUri,
                                BookmarkConstants.manageBookmarkColumns, whereClause, whereClauseArgs,
                                "_id ASC" );
                        break;
                    default:
                        cursorLoader = new CursorLoader( getActivity(), BookmarkConstants.manageContentUri,
                                BookmarkConstants.manageTypeColumns, whereClause, whereClauseArgs,
                                "_id ASC" );
                        break;
                }
            } else {
                Logger.error("selection: '%s', selectionArgs '%s'.", whereClause, whereClauseArgs);
                bookmarkAdapter.resetItems();
                hideProgress();
                cursorLoader = null;
            }
            break;

        }
        return cursorLoader;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater ) {
        inflater.inflate(R.menu.menu_manage, menu);
        super.onCreateOptionsMenu (menu, inflater );
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Return our custom layout for this ListFragment
        Logger.debug("[onCreateView] called. Returning our custom list view.");
        // Required so the options menu callbacks are delivered to this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate( R.layout.manage_bookmark_list, container, false );
    }

    /* (non-Javadoc)
     * @see android.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id) {
        super.onListItemClick(listView, itemView, position, id);
        // Result 1 also reloads the list before the menu is refreshed
        switch (bookmarkAdapter.toggleItem(itemView, position, id)) {
            case 1:
                getLoaderManager().restartLoader(1, null, this);
            case 0:
                getActivity().invalidateOptionsMenu();
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader loader, Object cursor ) {
        // The loader finished.
        handleLoadedCursor( (Loader<Cursor>) loader, (Cursor) cursor);
    }

    /* (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Clear the adapter's Cursor when the loader is reset
        Logger.debug("Loader reset.");
        // Requires the adapter, which is dereferenced without a check.
        bookmarkAdapter.changeCursor(null);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.manage_menu_share:
                Logger.debug("[onOptionsItemSelected] Share selected bookmarks.");
                shareBookmarks();
                result = true;
                break;

            case R.id.manage_menu_open:
                Logger.debug("[onOptionsItemSelected] Open selected bookmark.");
                openBookmark();
                result = true;
                break;

            case R.id.manage_menu_delete:
                Logger.debug("[onOptionsItemSelected] Delete selected bookmarks.");
                deleteBookmarks();
                result = true;
                break;

            case R.id.manage_menu_select_all:
                // User pressed manage_menu_select_all
                Logger.debug("[onOptionsItemSelected] Select all bookmarks.");
                selectAll();
                result = true;
                break;

            case R.id.manage_menu_deselect_all:
                // User pressed manage_menu_deselect_all
                Logger.debug("[onOptionsItemSelected] Deselect all bookmarks.");
                deselectAll();
                result = true;
                break;

            case R.id.manage_menu_cancel:
                // User selected to revert any changes
                Logger.debug("[onOptionsItemSelected] Revert changes.");
                revertChanges();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Set the menu items based on the context of the selected content
        try {
        // A missing adapter counts as no selection.
        switch (bookmarkAdapter == null ? 0 : bookmarkAdapter.getSelectedCount()) {
            case 0:
                // If no items are selected, hide
                // manage_menu_delete, manage_menu_open, and manage_menu_share
                menu.findItem(R.id.manage_menu_delete).setVisible(false);
                menu.findItem(R.id.manage_menu_open).setVisible(false);
                menu.findItem(R.id.manage_menu_share).setVisible(false);
                break;

            case 1:
                // If exactly one item is selected, show all menu items,
                // including manage_menu_open
                menu.findItem(R.id.manage_menu_delete).setVisible(true);
                menu.findItem(R.id.manage_menu_open).setVisible(true);
                menu.findItem(R.id.manage_menu_share).setVisible(true);
                break;

            default:
                // If more than one item is selected, show all menu items
                // except manage_menu_open
                menu.findItem(R.id.manage_menu_delete).setVisible(true);
                menu.findItem(R.id.manage_menu_open).setVisible(false);
                menu.findItem(R.id.manage_menu_share).setVisible(true);
                break;
            }
            // The select-all and deselect-all items need at least two rows.
            if ( bookmarkAdapter != null && bookmarkAdapter. getCount() > 1 ) {
                // If the list has more than one row, show the
                // manage_menu_select_all and manage_menu_deselect_all items
                menu.findItem(R.id.manage_menu_select_all).setVisible(true);
                menu.findItem(R.id.manage_menu_deselect_all).setVisible(true);
            } else {
                // Otherwise, we hide the manage_menu_select_all and
                // manage_menu_deselect_all items
                menu.findItem(R.id.manage_menu_select_all).setVisible(false);
                menu.findItem(R.id.manage_menu_deselect_all).setVisible(false);
            }
            if (deleted) {
                // If we have deleted any items, show the
                // manage_menu_cancel item
                menu.findItem(R.id.manage_menu_cancel).setVisible(true);
            } else {
                menu.findItem(R.id.manage_menu_cancel).setVisible(false);
            }
        } catch (NullPointerException e) {
            Logger.error( e, "[onPrepareOptionsMenu] menu object null." );
        }
        super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.debug("[onSaveInstanceState] called.");
        // Saved together with the two flags restored in onCreate; requires the adapter to exist.
        bookmarkAdapter.saveState( savedInstanceState);
        savedInstanceState.putBoolean("com.melriria.bookmkarktool.deleted", deleted);
        savedInstanceState.putByte("com.melriria.bookmkarktool.uri", currentUri);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#setMenuVisibility(boolean)
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Logger.debug("[setMenuVisibility] menuVisible: %b, mDeleted: %b.", menuVisible, deleted);
        this.menuVisible = menuVisible;
        // A mode change is picked up only while becoming visible, and it triggers a full revert
        // through onUriChanged.
        if ( this.menuVisible && getActivity() != null && currentUri != ((MainActivity)getActivity()).navigationMode) {
            onUriChanged(((MainActivity)getActivity()).navigationMode);
        }
        // Menus are updated before revertIfPending, which may revert and update them again.
        updateMenuState();
        revertIfPending();
        super.setMenuVisibility(menuVisible);
    }
}
