/*
 * Stand-in for the support library's AppCompatActivity, whose served AAR needs the AppCompat resources
 * and theme that this build does not compile: a plain android.app.Activity whose getSupportActionBar()
 * gives its framework action bar, or null without one.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        // New wrapper per call; AppCompat keeps one.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
