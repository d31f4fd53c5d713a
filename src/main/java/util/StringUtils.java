package util;

import app.util.Log2;

/**
 * String building helpers shared by the app's classes.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String finishWith(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void logJoined(String start, String end, String tag) {
        Log2.debug(tag, start + end);
    }
}
