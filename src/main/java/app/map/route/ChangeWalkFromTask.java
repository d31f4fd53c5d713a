/*
 * Runnable that, when run, adds a circle marker of the CHANGE_WALK_FROM pin type at the stored
 * point, with a null station code, through the owner's addRouteCircleMarker.
 */
package app.map.route;

import com.google.android.gms.maps.model.LatLng;

public final class ChangeWalkFromTask implements Runnable {
  public final GoogleMapFragment owner;
  public final LatLng point;

  public ChangeWalkFromTask(GoogleMapFragment googleMapFragment, LatLng point) {
    this.owner = googleMapFragment;
    this.point = point;
  }

  @Override
  public final void run() {
    this.owner.addRouteCircleMarker(this.point, GoogleMapFragment.RoutePinType.CHANGE_WALK_FROM, null);
  }
}
