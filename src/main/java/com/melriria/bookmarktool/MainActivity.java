/*
 * Hosts a ViewPager whose pages 0, 1 and 2 are cast to the bookmark list, import and backup
 * fragments. The action bar done button, the account spinner, the back key, load results and
 * dialog answers are routed to whichever page is current, found through the adapter's
 * instantiateItem. At creation it also starts a browser check, billing setup and an update check.
 * The donate prompt is throttled by two timestamps kept in default shared preferences. Accounts,
 * the refresh flag, the progress bar and the spinner index go through the instance state bundle.
 */
package com.melriria.bookmarktool;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.billing.BillingManager;
import com.melriria.bookmarktool.billing.UpdateChecker;
import com.melriria.bookmarktool.billing.UpdateListener;
import com.melriria.bookmarktool.data.AccountItem;
import com.melriria.bookmarktool.data.BookmarkHolder;
import com.melriria.bookmarktool.data.BookmarksLoadedListener;
import com.melriria.bookmarktool.data.FaviconStreamLoader;
import com.melriria.bookmarktool.dialog.BackupFragment;
import com.melriria.bookmarktool.dialog.BookmarkActionListener;
import com.melriria.bookmarktool.dialog.BookmarkDialogFragment;
import com.melriria.bookmarktool.dialog.BookmarkListFragment;
import com.melriria.bookmarktool.dialog.ImportFragment;
import com.melriria.bookmarktool.task.CursorResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import logging.Logger;

public class MainActivity extends AppCompatActivity implements KeyEvent.Callback, AdapterView.OnItemSelectedListener,
    BookmarkActionListener, UpdateListener, BookmarksLoadedListener {
    
    /**
     * Every lookup in this class casts index 0 to BookmarkListFragment, 1 to ImportFragment and 2
     * to BackupFragment. Reordering the pages breaks those casts.
     */
    private ViewPager mainPager;
    /**
     * Inflated in onCreate. Its done button runs applyChanges through ApplyChangesListener.
     */
    public View customActionBar;
    /**
     * Holds the accounts spinner, whose selection sets navigationMode.
     */
    public View spinnerActionBar;
    
    /**
     * Holds the accounts from the last page-0 load that carried at least one account. It is saved
     * and restored as three parallel arrays.
     */
    private ArrayList<AccountItem> accounts;
    /**
     * Assigned in onCreate before restoreState, which restores its saved state. showProgress and
     * hideProgress drive its visibility.
     */
    ProgressBar progressBar;
    
    
    /**
     * Set to 0, 1 or 2 from the spinner position in onItemSelected, then passed to the current
     * page's onUriChanged.
     */
    public byte navigationMode;
    /**
     * ProgressShowRunnable reads this after its 100 ms delay. hideProgress clears it, so a load
     * that finishes quickly never shows the bar.
     */
    boolean loading;
    public Boolean refreshList = false;
    /**
     * Stays null when the BillingManager constructor throws in onCreate. In that case the purchase
     * branch of onConfirm does nothing.
     */
    private BillingManager billingHelper;
    
    /**
     * Runs from onCreate and again from onRestoreInstanceState. Each run starts accounts as a new
     * empty list, so restoreAccounts has to refill it. progressBar must already be assigned.
     */
    private void restoreState(Bundle savedInstanceState) {
        accounts = new ArrayList<AccountItem>(5);
        
        if (savedInstanceState != null) {
            refreshList = savedInstanceState.getBoolean("com.melriria.bookmarktool.refreshList");
            
            Parcelable progressState = savedInstanceState.getParcelable("com.melriria.bookmarktool.progressState");
            progressBar.onRestoreInstanceState(progressState);
            
            restoreAccounts(savedInstanceState);
            
            ActionBar ab = this.getSupportActionBar();
            if (ab != null) {
                try {
                    // An IllegalStateException from setting the navigation item is logged and
                    // ignored, so a failed spinner restore does not stop the activity.
                    ab.setSelectedNavigationItem(savedInstanceState.getInt("com.melriria.bookmarktool.spinnerNav"));
                }
                catch (IllegalStateException e) { Logger.error(e, "Failed to restore spinner state"); }
            }
        }
    }
    
    /**
     * Rebuilds accounts only when all three arrays are present. It walks iName's length and reads
     * the same index from iIndex and iType, matching the parallel arrays written by
     * onSaveInstanceState. Example: saved arrays of length 2 give two AccountItems in their saved
     * order.
     */
    private void restoreAccounts(Bundle savedInstanceState) {
        int[] iIndex = savedInstanceState.getIntArray("com.melriria.bookmarktool.accountslistindex");
        String[] iName = savedInstanceState.getStringArray("com.melriria.bookmarktool.accountslistname");
        String[] iType = savedInstanceState.getStringArray("com.melriria.bookmarktool.accountslisttype");
        if ((iIndex != null) && (iName != null) && (iType != null)) {
            accounts.clear();
            int length = iName.length;
            for (int i = 0; i < length; i++) {
                accounts.add(i, AccountItem.create(iIndex[i], iName[i], iType[i]));
            }
        }
    }
    
    /**
     * Asks the current page whether it consumed the back press. Any position outside 0 to 2
     * returns false, so onKeyUp falls back to the default key handling.
     */
    private boolean handleBackButton() {
        boolean consumed = false;
        int position = mainPager.getCurrentItem();
        Logger.debug("[doBackButton] position: %d.", position);
        
        Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
        switch (position) {
            case 0:
                BookmarkListFragment blFragment = (BookmarkListFragment) page;
                consumed = blFragment.onBackButtonPressed();
                break;
            case 1:
                ImportFragment iFragment = (ImportFragment) page;
                consumed = iFragment.handleBackPressed();
                break;
            case 2:
                BackupFragment bFragment = (BackupFragment) page;
                consumed = bFragment.onBackButtonPressed();
                break;
            default:
                break;
        }
        return consumed;
    }
    
    /**
     * Reached from the done button. Page 0 exports its bookmarks and page 1 applies its pending
     * import. The backup page and any other position do nothing.
     */
    final void applyChanges() {
        int position = mainPager.getCurrentItem();
        Logger.error("[applyChanges] position: '%d'.", position);
        
        Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
        switch (position) {
            case 0:
                BookmarkListFragment blFragment = (BookmarkListFragment) page;
                blFragment.exportBookmarks();
                break;
            case 1:
                ImportFragment iFragment = (ImportFragment) page;
                iFragment.applyChanges();
                break;
            default:
                break;
        }
    }
    
    private void showHelpDialog() {
        BookmarkDialogFragment dialogFragment = new BookmarkDialogFragment();
        dialogFragment.showHelpDialog();
        dialogFragment.show(getFragmentManager(), "help-dialog");
    }
    
    /**
     * If no app can open the rate link, the failure is logged and the activity keeps running.
     */
    private void openRateLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.rate_link)));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e){
            Logger.error(e, "Can't load app store listing.");
        }
    }
    
    /**
     * The switch is on a constant string, so type is always 7, which onConfirm treats as an in-app
     * purchase. Type 6 in onConfirm opens the browser donation link instead.
     */
    private void showDonateDialog() {
        BookmarkDialogFragment donateDialog = new BookmarkDialogFragment();
        byte type;
        switch ("google") {
            case "google":
                type = 7;
                break;
            default:
                type = 6;
        }
        donateDialog.setDialogType(type);
        if (!isFinishing()) donateDialog.show(getFragmentManager(), "donate-dialog");
    }
    
    /**
     * Starts BrowserCheckTask with the application context. Its result arrives later and may show
     * the non-cancelable no-AOSP dialog.
     */
    private void checkBrowsers() {
        BrowserCheckTask loaderTask = new BrowserCheckTask(this);
        loaderTask.execute(getApplicationContext());
    }
    
    /**
     * Hands a finished load to the current page. A result replaces accounts only on page 0 and
     * only if it has at least one account, so an empty account list keeps the earlier ones.
     */
    @Override
    public void onBookmarksLoaded(CursorResult result) {
        int position = mainPager.getCurrentItem();
        
        Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
        
        BookmarkListFragment blFragment;
        ImportFragment iFragment;
        switch (mainPager.getCurrentItem()) {
            case 0:
                blFragment = (BookmarkListFragment) page;
                if (result.accounts.size() > 0) {
                    this.accounts = result.accounts;
                    Logger.debug("[onBookmarksLoaded] setting account list. Size: %d.", this.accounts.size());
                }
                blFragment.onBookmarksLoaded(result);
                break;
            case 1:
                iFragment = (ImportFragment) page;
                iFragment.onBookmarksLoaded(result);
                break;
            default:
        }
    }
    
    /**
     * Dispatches a dialog's positive answer by holder.dialogType, and a null holder is ignored.
     * Types 6, 7 and 8 are handled here. Every other type goes to page 0 or 1, and page 2 drops
     * it.
     */
    @Override
    public void onConfirm(BookmarkHolder holder) {
        if (holder != null) {
            switch (holder.dialogType) {
                case 6:
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // Storing the current time in donateDays makes maybeShowDonateDialog wait 30
                    // days before asking again.
                    edit.putLong("com.melriria.bookmarktool.donateDays", System.currentTimeMillis()).apply();
                    Logger.debug("[onPositiveClick] days: '%d', open donation URL: '%s'.", System.currentTimeMillis(), Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUTTON_ID&lc=AU&item_name=Example%20Software&currency_code=AUD&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted"));
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUTTON_ID&lc=AU&item_name=Example%20Software&currency_code=AUD&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted")), getString(com.melriria.bookmarktool.R.string.action_donate)));
                    break;
                case 7:
                    if (this.billingHelper != null) {
                        try {
                            // holder.pos is passed to the billing helper as the purchase choice.
                            // If the helper throws IllegalStateException, the browser donation
                            // chooser opens instead.
                            this.billingHelper.launchPurchase(this, holder.pos);
                        }
                        catch (IllegalStateException e) {
                            Logger.warn("No Play Store donation service...");
                            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUTTON_ID&lc=AU&item_name=Example%20Software&currency_code=AUD&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted")), getString(com.melriria.bookmarktool.R.string.donate_title)));
                        }
                    }
                    break;
                case 8:
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.rate_link)));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e){
                        Logger.error(e, "Can't load app store listing.");
                    }
                    break;
                default:
                    if (mainPager != null) {
                        int position = mainPager.getCurrentItem();
                        
                        Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
                        
                        switch (mainPager.getCurrentItem()) {
                            case 0:
                                BookmarkListFragment blFragment = (BookmarkListFragment) page;
                                blFragment.onConfirm(holder);
                                break;
                            case 1:
                                ImportFragment iFragment = (ImportFragment) page;
                                iFragment.onConfirm(holder);
                                break;
                            case 2:
                            default:
                                break;
                        }
                    }
            }
        }
    }
    
    /**
     * For donate types 6 and 7, the decline time goes into donateMins, which holds back the next
     * prompt for 20 minutes. Other types go to page 0 or 1, as in onConfirm.
     */
    @Override
    public void onDecline(BookmarkHolder holder) {
        if ((holder.dialogType == 6) || (holder.dialogType == 7)) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putLong("com.melriria.bookmarktool.donateMins", System.currentTimeMillis()).apply();
            Logger.debug("[onNegativeClick] mins: '%d', no donation :(.", System.currentTimeMillis());
        }
        else {
            int position = mainPager.getCurrentItem();
            
            Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
            
            BookmarkListFragment blFragment;
            ImportFragment iFragment;
            switch (mainPager.getCurrentItem()) {
                case 0:
                    blFragment = (BookmarkListFragment) page;
                    blFragment.onDecline(holder);
                    break;
                case 1:
                    iFragment = (ImportFragment) page;
                    iFragment.onDecline(holder);
                    break;
                case 2:
                default:
            }
        }
    }
    
    @Override
    public void onUpdateChecked(boolean updateAvailable) {
        Logger.debug("New app version is available: %b.", updateAvailable);
        if (updateAvailable) {
            BookmarkDialogFragment updateDialog = new BookmarkDialogFragment();
            updateDialog.showUpdateDialog();
            if (!isFinishing()) updateDialog.show(getFragmentManager(), "update-dialog");
        }
    }
    
    /**
     * A layout button handler that ignores the clicked view. It fetches page 2 directly, whichever
     * page is current, and calls its backup action. The restore and import handlers below work the
     * same way with pages 2 and 1.
     */
    public void backupBackup(View view) {
        BackupFragment page = (BackupFragment) mainPager.getAdapter().instantiateItem(mainPager, 2);
        page.backupBackup();
    }
    
    public void backupRestore(View view) {
        BackupFragment page = (BackupFragment) mainPager.getAdapter().instantiateItem(mainPager, 2);
        page.backupRestore();
    }
    
    public void exportHTML(View view) {
        Logger.debug("[exportHTML] called.");
        
        ImportFragment page = (ImportFragment) mainPager.getAdapter().instantiateItem(mainPager, 1);
        page.exportHTML();
    }
    
    public void importFile(View view) {
        Logger.debug("[importFile] called.");
        
        ImportFragment page = (ImportFragment) mainPager.getAdapter().instantiateItem(mainPager, 1);
        page.importFile();
    }
    
    public void importGoogle(View view) {
        Logger.debug("[importGoogle] called.");
        
        ImportFragment page = (ImportFragment) mainPager.getAdapter().instantiateItem(mainPager, 1);
        page.importGoogle();
    }
    
    /**
     * Sets loading and shows the bar only after 100 ms, through ProgressShowRunnable. Example: if
     * hideProgress runs 60 ms later, loading is false when the runnable fires, so the bar stays
     * hidden.
     */
    public void showProgress() {
        loading = true;
        new Handler().postDelayed(new ProgressShowRunnable(this), 100L);
    }
    
    /**
     * Hides the bar at once and clears loading, so any pending delayed show is skipped.
     */
    public void hideProgress() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }
    
    public void maybeShowDonateDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // wait 30 days after a donation and 20 minutes after a declined request
        long daysDue = prefs.getLong("com.melriria.bookmarktool.donateDays", 0) + 2592000000L;
        // With nothing stored, both keys default to 0, so both due times are far in the past and
        // the dialog shows. After a decline at time T, minsDue is T + 1,200,000 ms, so the dialog
        // stays hidden until then.
        long minsDue = prefs.getLong("com.melriria.bookmarktool.donateMins", 0) + 1200000L;
        long now = System.currentTimeMillis();
        if ((now > daysDue) && (now > minsDue)) {
            Logger.debug("[doDonateDialog] Displaying donation dialog.");
            showDonateDialog();
        }
        else {
            Logger.debug("[doDonateDialog] Not displaying donation dialog.");
        }
    }
    
    public void showDonateWarning() {
        BookmarkDialogFragment warningDialog = new BookmarkDialogFragment();
        warningDialog.showWarningDialog();
        if (!isFinishing()) warningDialog.show(getFragmentManager(), "donate-warning");
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE STUFF
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode: %d resultCode: %d ", requestCode, resultCode);
        
        // Only request code 10001 is forwarded to the billing helper. Every result still reaches
        // the superclass afterwards.
        if (requestCode == 10001) {
            this.billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. progressBar must be found before restoreState uses it. The action
        // bar views need the support action bar's themed context. The pager needs its adapter
        // before any callback looks up pages through it.
        super.onCreate(savedInstanceState);
        Logger.debug("[onCreate] called.");
        
        setContentView(com.melriria.bookmarktool.R.layout.activity_main);
        
        this.progressBar = (ProgressBar) findViewById(com.melriria.bookmarktool.R.id.progress_bar);
        
        // Inflating with the action bar's themed context lets the custom bar and the spinner rows
        // pick up the action bar theme.
        LayoutInflater inflater = (LayoutInflater) this.getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.customActionBar = inflater.inflate(R.layout.custom_actionbar, null);
        customActionBar.findViewById(R.id.custom_actionbar_done).setOnClickListener(new ApplyChangesListener(this));
        
        this.spinnerActionBar = inflater.inflate(R.layout.custom_actionbar_spinner, null);
        
        Spinner aSpinner = (Spinner) spinnerActionBar.findViewById(R.id.accounts_spinner);
        // Spinner entries come from the supported_uri array. A selection calls onItemSelected,
        // which maps the position to navigationMode.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getSupportActionBar().getThemedContext(),
                R.array.supported_uri, R.layout.toolbar_spinner_item_actionbar);
        adapter.setDropDownViewResource(R.layout.toolbar_spinner_item_dropdown);
        aSpinner.setOnItemSelectedListener(this);
        aSpinner.setAdapter(adapter);
        
        AppUtils.configureSecondaryActionBar(this);
        
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(this, getFragmentManager());
        mainPager = ((ViewPager) findViewById(R.id.main_pager));
        mainPager.setAdapter(mainPagerAdapter);
        
        // Sets up the global ImageLoader singleton to fetch images through FaviconStreamLoader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .imageDownloader(new FaviconStreamLoader(this)).build();
        ImageLoader.getInstance().init(config);
        
        restoreState(savedInstanceState);
        
        checkBrowsers();
        
        // Any exception while creating the billing manager is only logged, leaving billingHelper
        // null.
        try { this.billingHelper = new BillingManager(this); }
        catch (Exception e) { Logger.warn(e, "Unable to load IAB"); }
        
        UpdateChecker checker = new UpdateChecker(this);
        checker.checkForUpdate();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // SPINNER CALLBACK
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // TODO: Change this if we increase the number of supported URIs
        switch (position) {
            case 0:
                navigationMode = 0;
                break;
            case 1:
                navigationMode = 1;
                break;
            case 2:
                navigationMode = 2;
                break;
            default:
        }
        // A position above 2 leaves navigationMode at its previous value. The current page,
        // whichever it is, then receives that mode through onUriChanged.
        int currentPosition = mainPager.getCurrentItem();
        Fragment currentFragment = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, currentPosition);
        
        switch (currentPosition) {
            case 0:
                BookmarkListFragment bookmarkList = (BookmarkListFragment) currentFragment;
                bookmarkList.onUriChanged(navigationMode);
                break;
            case 1:
                ImportFragment importFragment = (ImportFragment)currentFragment;
                importFragment.onUriChanged(navigationMode);
                break;
            case 2:
                BackupFragment backupFragment = (BackupFragment)currentFragment;
                backupFragment.onUriChanged(navigationMode);
                break;
            default:
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug("[onKeyUp] back button pressed.");
                if (handleBackButton()) {
                    consumed = true;
                    break;
                }
                // not handled by the current page: fall through to the default handling
            default:
                consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Logger.debug("[onNothingSelected] called.");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help, donate and rate are consumed here. Every other item goes to the superclass, and
        // its result is returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelpDialog();
                break;
            case R.id.action_donate:
                showDonateDialog();
                break;
            case R.id.action_rate:
                openRateLink();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets page 0 or 1 adjust the menu before the superclass result is returned. The backup
        // page is not asked.
        int position = mainPager.getCurrentItem();
        Fragment page = (Fragment) mainPager.getAdapter().instantiateItem(mainPager, position);
        switch (mainPager.getCurrentItem()) {
            case 0:
                page.onPrepareOptionsMenu(menu);
                break;
            case 1:
                page.onPrepareOptionsMenu(menu);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already called restoreState. This call rebuilds accounts and the other
        // saved values again from the same bundle.
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes accounts as three parallel arrays of equal length, one slot per account, and
        // restoreAccounts reads them back by shared index. An empty list saves three empty arrays.
        int amount = accounts.size();
        int[] iIndex = new int[amount];
        String[] iName = new String[amount];
        String[] iType = new String[amount];
        for (int i = 0; i < amount; i++) {
            iIndex[i] = accounts.get(i).index;
            iName[i] = accounts.get(i).name;
            iType[i] = accounts.get(i).type;
        }
        outState.putIntArray("com.melriria.bookmarktool.accountslistindex", iIndex);
        outState.putStringArray("com.melriria.bookmarktool.accountslistname", iName);
        outState.putStringArray("com.melriria.bookmarktool.accountslisttype", iType);
        
        outState.putBoolean("com.melriria.bookmarktool.refreshList", this.refreshList);
        
        outState.putParcelable("com.melriria.bookmarktool.progressState", this.progressBar.onSaveInstanceState());
        
        // The spinner index is stored only when a support action bar exists. If it is missing,
        // restoreState reads Bundle's int default of 0.
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            outState.putInt("com.melriria.bookmarktool.spinnerNav", ab.getSelectedNavigationIndex());
        }
    }
}
