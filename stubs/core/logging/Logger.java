/*
 * Stand-in for an outside logging library that no registry serves under this name: formats each
 * message and hands it on to android.util.Log.
 */
package core.logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "BookmarkTool";

    private Logger() {}

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warning(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }
}
