/*
 * Stand-in for the support library's action-bar activity, which no registry serves under this name:
 * a plain android.app.Activity whose g() gives its framework action bar, or null without one.
 */
package android.support.v7.a;

import android.app.Activity;

public class f extends Activity {
    public a_2 g() {
        return getActionBar() == null ? null : new a_2(getActionBar());
    }
}
