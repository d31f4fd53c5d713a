/*
 * Keeps one process-wide map of icon strings, keyed either by a service code alone or by a service
 * code and route id joined with a slash.
 */
package app.model;

import java.util.HashMap;

/**
 * @brief the route display preferences: the line icons (base64 images) by service and route
 *
 */
public class RoutePreferences {

    private static RoutePreferences instance;

    public final HashMap<String, String> iconData = new HashMap<>();

    /**
     * Synchronized so that two threads calling it for the first time at once cannot create two
     * instances.
     */
    public static synchronized RoutePreferences getInstance() {
        if (instance == null) {
            instance = new RoutePreferences();
        }
        return instance;
    }

    public boolean hasIconData() {
        return !iconData.isEmpty();
    }

    public String iconDataForService(String serviceCode) {
        return iconData.get(serviceCode);
    }

    public String iconDataForLine(String serviceCode, String routeId) {
        // For service "1" and route "A", the key "1/A" is tried first, then plain "1"; null comes
        // back when neither is present.
        String icon = iconData.get(serviceCode + "/" + routeId);
        return icon != null ? icon : iconData.get(serviceCode);
    }
}
