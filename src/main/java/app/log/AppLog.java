package app.log;

import app.util.Log2;

/**
 * The map screen's log, written through Log2.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Log2.debug(tag, message);
    }

    public static void error(String tag, String message) {
        Log2.error(tag, message);
    }
}
