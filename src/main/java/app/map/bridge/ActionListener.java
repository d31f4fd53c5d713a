/*
 * Empty interface declaring no methods, so implementers take on no obligations.
 */
package app.map.bridge;

public interface ActionListener {
}
