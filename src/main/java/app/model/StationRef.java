package app.model;

/**
 * @brief a selected endpoint: a station code, and the place of interest it was chosen for, if any
 *
 */
public class StationRef {
    public String id;
    public PointOfInterest poi;

    public StationRef(String id) {
        this.id = id;
    }

    public StationRef(String id, PointOfInterest poi) {
        this.id = id;
        this.poi = poi;
    }
}
