package app.map.route;

/**
 * The street map's helper, held by GoogleMapFragment.
 */
public class MapHelper {
}
