package app.map.route;

import com.google.android.gms.maps.model.LatLng;

public final class StartRouteAltTask implements Runnable {
  public final GoogleMapFragment owner;
  public final LatLng point;
  public final String code;

  public StartRouteAltTask(GoogleMapFragment googleMapFragment, LatLng latLng, String str) {
    this.owner = googleMapFragment;
    this.point = latLng;
    this.code = str;
  }

  @Override
  public final void run() {
    owner.addRouteCircleMarker(point, GoogleMapFragment.RoutePinType.START, code);
  }
}
