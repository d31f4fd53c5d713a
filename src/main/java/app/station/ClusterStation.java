package app.station;

import org.json.JSONArray;

/**
 * @brief one station of a cluster: its code, mode and the services that call there
 *
 */
public class ClusterStation {
    public final String code;
    public final String mode;
    public final JSONArray services;

    public ClusterStation(String code, String mode, JSONArray services) {
        this.code = code;
        this.mode = mode;
        this.services = services;
    }
}
