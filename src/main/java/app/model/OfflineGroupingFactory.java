/*
 * Holds one process-wide map from a string key to a cluster's stations, made lazily on first
 * request; create returns that same shared instance.
 */
package app.model;

import app.station.ClusterStation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @brief the station groupings read from networkGroupings.json: the stations of each cluster
 *
 */
public class OfflineGroupingFactory {
    public static final String TAG = "OfflineGroupingFactory";

    private static OfflineGroupingFactory instance;

    public HashMap<String, ArrayList<ClusterStation>> clusterMap = new HashMap<>();

    /**
     * Synchronized so two threads asking at once cannot each build an instance; every caller
     * shares one clusterMap.
     */
    public static synchronized OfflineGroupingFactory getInstance() {
        if (instance == null) {
            instance = new OfflineGroupingFactory();
        }
        return instance;
    }

    public static OfflineGroupingFactory create() {
        return getInstance();
    }
}
