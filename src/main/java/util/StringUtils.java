/*
 * Static helpers that build strings, write joined strings to the debug log through Log2, and check
 * which card MapStateViewModel marks as active; startBuilder and newBuilder do the same thing.
 */
package util;

import app.route.MapStateViewModel;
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

    /**
     * Appends value as decimal text, then end: a builder holding "x=" with 5 and ";" gives "x=5;".
     */
    public static String finishWith(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Each log helper joins its parts with no separator and logs at debug level under the given
     * tag.
     */
    public static void logJoined(String start, String end, String tag) {
        Log2.debug(tag, start + end);
    }

    public static void logConcat(String start, String middle, String end, String tag) {
        Log2.debug(tag, start + middle + end);
    }

    public static void logWithNumber(String start, int number, String end, String tag) {
        Log2.debug(tag, start + number + end);
    }

    public static String concat(String first, int firstNumber, String second, int secondNumber, String end) {
        // Numbers are written in decimal: ("a", 1, "b", 2, "c") gives "a1b2c".
        return first + firstNumber + second + secondNumber + end;
    }

    public static StringBuilder concatBuilder(String start, String middle, String end) {
        return new StringBuilder(start).append(middle).append(end);
    }

    /**
     * @return true when the card of that name is the one on show
     */
    public static boolean isActiveFragment(MapStateViewModel model, String name) {
        // Calling equals on name rather than on the current value means no card on show gives
        // false instead of throwing; name itself must not be null.
        return name.equals(model.getActiveFragment().getValue());
    }
}
