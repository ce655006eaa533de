/*
 * Static helpers with no state of their own. The two action bar methods cast the activity to
 * MainActivity and read its customActionBar or spinnerActionBar view, so they only work when
 * called from that activity.
 */
package com.melriria.bookmarktool.billing;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.melriria.bookmarktool.MainActivity;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers shared by the pages: number conversion, closing streams, storage state and the action
 * bar's two faces.
 */
public class AppUtils {
    /**
     * Converts a row id to an int, throwing IllegalArgumentException when it does not fit.
     */
    public static int toInt(long value) {
        // Example: 2147483648L fails this check and throws, while -5L passes and returns -5.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " does not fit in an int");
        }
        return (int) value;
    }

    /**
     * Closes a stream, reader or writer on a failure path, where a failing close has nothing to add.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument is ignored, so callers can pass a stream that was never opened.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static boolean isExternalStorageAvailable() {
        // Only the mounted state counts; a read-only mount or any other state returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the Done button in the action bar, while changes are pending.
     */
    public static void configureMainActionBar(Activity activity) {
        // Throws ClassCastException for any activity other than MainActivity.
        showCustomView(activity, ((MainActivity) activity).customActionBar);
    }

    /**
     * Shows the browser spinner in the action bar.
     */
    public static void configureSecondaryActionBar(Activity activity) {
        showCustomView(activity, ((MainActivity) activity).spinnerActionBar);
    }

    /**
     * A view already shown is left in place, so the spinner is not taken out of the window and keeps its
     * pending selection callback.
     */
    private static void showCustomView(Activity activity, View view) {
        ActionBar bar = activity.getActionBar();
        // getActionBar is null when the activity's theme has no action bar, and then nothing is
        // shown.
        if (bar != null && bar.getCustomView() != view) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(view);
        }
    }
}
