/*
 * Declares a public class with no members beyond Java's implicit default constructor.
 */
package app.departures;

public class EmptyPlaceholder {
}
