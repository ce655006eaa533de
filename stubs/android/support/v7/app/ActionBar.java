/*
 * Stand-in for the support library's ActionBar, given by the AppCompatActivity stand-in: hands each
 * call on to the framework action bar.
 */
package android.support.v7.app;

import android.content.Context;

public class ActionBar {
    /**
     * Calls pass to this framework bar; the support library's ActionBar is abstract.
     */
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Selects a navigation item; throws IllegalStateException unless the bar is in a navigation mode. */
    public void setSelectedNavigationItem(int position) {
        bar.setSelectedNavigationItem(position);
    }

    /** The selected navigation item, -1 when the bar is in no navigation mode. */
    public int getSelectedNavigationIndex() {
        return bar.getSelectedNavigationIndex();
    }

    /** The context themed for views shown in the bar. */
    public Context getThemedContext() {
        return bar.getThemedContext();
    }
}
