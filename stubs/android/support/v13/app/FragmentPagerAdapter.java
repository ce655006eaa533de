/*
 * Stand-in for the support library's FragmentPagerAdapter (support-v13), which no registry serves.
 * getItem makes the page at a position, getCount counts the pages and getPageTitle titles one;
 * instantiateItem gives the page's fragment, made once and found again by its tag after recreation.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            fragment.setMenuVisibility(false);
            // Commits at once; the support library's adapter adds through a transaction it commits
            // only in finishUpdate.
            fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Shows the page at position and hides the others. When the current page changes, the others' menus
     * are hidden first, then the new current page's menu is made visible.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        // Unlike the support library, which only switches menu visibility and the user-visible
        // hint, this makes every page and shows or hides each.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = null;
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = (Fragment) instantiateItem(container, i);
            if (i == position) {
                current = fragment;
                transaction.show(fragment);
            } else {
                if (fragment == primary || primary == null) {
                    fragment.setMenuVisibility(false);
                }
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        if (current != primary) {
            primary = current;
            current.setMenuVisibility(true);
        }
    }
}
