/*
 * Wraps Toast.makeText so callers pass a view instead of a context; the toast comes back unshown,
 * and the caller must call show.
 */
package com.melriria.bookmarktool.billing;

import android.view.View;
import android.widget.Toast;

/**
 * Makes the short messages that report a task's outcome.
 */
public class SnackbarFactory {
    /**
     * The message shows over the anchor's window for the given duration (0 short, 1 long).
     */
    public static Toast makeSnackbar(View anchor, int stringRes, int duration) {
        return Toast.makeText(anchor.getContext(), stringRes, duration);
    }
}
