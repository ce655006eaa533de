/*
 * Supplies the three pages of the main view pager: the bookmark list, import and backup fragments
 * at positions 0, 1 and 2. getItem builds a new fragment each time it is called. Page titles come
 * from the page_titles string array, indexed by the same position.
 */
package com.melriria.bookmarktool;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import logging.Logger;

import com.melriria.bookmarktool.dialog.BackupFragment;
import com.melriria.bookmarktool.dialog.BookmarkListFragment;
import com.melriria.bookmarktool.dialog.ImportFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    final MainActivity activity;

    public MainPagerAdapter(final MainActivity activity,
                            final FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(final int position) {
        Logger.debug("[getItem] position: %d.", position);
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new BookmarkListFragment();
                break;
            case 1:
                fragment = new ImportFragment();
                break;
            case 2:
                fragment = new BackupFragment();
                break;
            // Positions outside 0 to 2 return null; getCount keeps the pager from asking for them.
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Indexes the array directly, so page_titles needs at least three entries or this throws
        // ArrayIndexOutOfBoundsException.
        return activity.getResources().getStringArray(R.array.page_titles)[position];
    }
}
