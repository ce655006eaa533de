/*
 * Stand-in for an outside logging library that is not served under this name: each call formats its
 * message and hands it on to android.util.Log. a is debug, b error, c warning, d info.
 */
package c.a;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "BookmarkTool";

    private a_2() {}

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void a(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void b(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void b(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    public static void c(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void c(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    public static void d(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }
}
