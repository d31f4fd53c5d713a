/*
 * Runnable that, when run, adds a circle marker of the START pin type at the stored point, tagged
 * with the stored station code, through the owner's addRouteCircleMarker.
 */
package app.map.route;

import com.google.android.gms.maps.model.LatLng;

public final class StartRouteTask implements Runnable {
  public final GoogleMapFragment owner;
  public final LatLng point;
  public final String code;

  public StartRouteTask(GoogleMapFragment googleMapFragment, LatLng point, String code) {
    this.owner = googleMapFragment;
    this.point = point;
    this.code = code;
  }

  @Override
  public final void run() {
    owner.addRouteCircleMarker(point, GoogleMapFragment.RoutePinType.START, code);
  }
}
