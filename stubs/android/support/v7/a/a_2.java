/*
 * Stand-in for the support library's action bar, which no registry serves under this name: hands each
 * call on to the framework action bar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.content.Context;

public class a_2 {
    private final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Selects a navigation item; throws IllegalStateException unless the bar is in a navigation mode. */
    public void a(int position) {
        bar.setSelectedNavigationItem(position);
    }

    /** The selected navigation item, -1 when the bar is in no navigation mode. */
    public int a() {
        return bar.getSelectedNavigationIndex();
    }

    /** The context themed for views shown in the bar. */
    public Context c() {
        return bar.getThemedContext();
    }
}
