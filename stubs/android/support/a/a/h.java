/*
 * Stand-in for the support library's fragment pager adapter, which no registry serves under this name.
 * a(int) makes the page at a position, b() counts the pages and b(int) titles one; a(ViewGroup, int)
 * gives the page's fragment, made once and found again by its tag after recreation.
 */
package android.support.a.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class h {
    private final FragmentManager fragmentManager;
    private Fragment primary;

    public h(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public CharSequence b(int position) {
        return null;
    }

    public Object a(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = a(position);
            fragment.setMenuVisibility(false);
            fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Shows the page at position and hides the others. When the current page changes, the others' menus
     * are hidden first, then the new current page's menu is made visible.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = null;
        for (int i = 0; i < b(); i++) {
            Fragment fragment = (Fragment) a(container, i);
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
