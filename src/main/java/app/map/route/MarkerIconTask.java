package app.map.route;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

public final class MarkerIconTask implements Runnable {
  public final GoogleMapFragment owner;
  public final Marker marker;
  public final JSONObject routeJson;

  public MarkerIconTask(GoogleMapFragment googleMapFragment, Marker marker, JSONObject jSONObject) {
    this.owner = googleMapFragment;
    this.marker = marker;
    this.routeJson = jSONObject;
  }

  @Override
  public final void run() {
    GoogleMapFragment googleMapFragment = this.owner;
    Marker marker = this.marker;
    JSONObject jSONObject = this.routeJson;
    marker.setIcon(googleMapFragment.markerFactory.createStationIcon(googleMapFragment.getContext(), jSONObject.optBoolean("interchange", false), GoogleMapFragment.MarkerStyle.fromSelectedState(jSONObject.optInt("selectedstate")), googleMapFragment));
  }
}
