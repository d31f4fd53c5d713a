package app.common;

import android.location.Location;

/**
 * @brief the rider's last known location
 *
 */
public final class LocationCache {
    public static Location lastLocation;

    private LocationCache() {
    }
}
