/*
 * Thin static wrapper over android.util.Log for debug and error lines, with an error variant whose
 * Throwable's stack trace Log.e includes.
 */
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
