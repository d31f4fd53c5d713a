/*
 * Holds one group of departures as public final fields: the station name, line, mode and list of
 * service codes, with a getter for each of them except the id.
 */
package app.model;

import java.util.ArrayList;

/**
 * @brief a group of departures: the platform's station, its line, mode and services
 *
 */
public class RouteGroup {
    public final String id;
    public final String stationName;
    public final String line;
    public final String mode;
    public final ArrayList<String> services;

    public RouteGroup(String id, String stationName, String line, String mode, ArrayList<String> services) {
        this.id = id;
        this.stationName = stationName;
        this.line = line;
        this.mode = mode;
        // The list is stored as given, not copied, so changes made by the caller, or through
        // getServices, show in this group.
        this.services = services;
    }

    public String getStationName() {
        return stationName;
    }

    public String getLine() {
        return line;
    }

    public String getMode() {
        return mode;
    }

    public ArrayList<String> getServices() {
        return services;
    }
}
