/*
 * Passes debug, info and warning messages to android.util.Log under the caller's tag.
 */
package lib.notifications.core;

import android.util.Log;

/**
 * The notification library's log.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
