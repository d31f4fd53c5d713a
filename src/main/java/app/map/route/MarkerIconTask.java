/*
 * Runnable that replaces a marker's icon with a station icon from the owner's marker factory,
 * reading the interchange flag (false if absent) and the selectedstate number (0 if absent) from
 * the route JSON and mapping that number to a MarkerStyle.
 */
package app.map.route;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

public final class MarkerIconTask implements Runnable {
  public final GoogleMapFragment owner;
  public final Marker marker;
  public final JSONObject routeJson;

  public MarkerIconTask(GoogleMapFragment googleMapFragment, Marker marker, JSONObject routeJson) {
    this.owner = googleMapFragment;
    this.marker = marker;
    this.routeJson = routeJson;
  }

  @Override
  public final void run() {
    marker.setIcon(owner.markerFactory.createStationIcon(owner.getContext(), routeJson.optBoolean("interchange", false), GoogleMapFragment.MarkerStyle.fromSelectedState(routeJson.optInt("selectedstate")), owner));
  }
}
