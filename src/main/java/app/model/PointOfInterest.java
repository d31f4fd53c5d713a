package app.model;

/**
 * @brief a place of interest near a station: where it is, what it is, and the walking line to it
 *
 */
public class PointOfInterest {
    public final String id;
    public final String name;
    public final String kind;
    public final String clusterCode;
    public final double latitude;
    public final double longitude;
    // the walking line from the station, as an encoded polyline
    public final String geometry;

    public PointOfInterest(String id, String name, String kind, String clusterCode, double latitude, double longitude, String geometry) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.clusterCode = clusterCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geometry = geometry;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getClusterCode() {
        return clusterCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getGeometry() {
        return geometry;
    }
}
