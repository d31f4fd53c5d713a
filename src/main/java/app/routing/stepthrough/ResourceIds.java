/*
 * Holds a fixed array of three integer resource ids.
 */
package app.routing.stepthrough;

public final class ResourceIds {

    public static final int[] resIds =
            new int[]{2130968711, 2130968784, 2130969411};

}
