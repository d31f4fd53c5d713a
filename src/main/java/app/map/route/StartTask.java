package app.map.route;

import com.google.android.gms.maps.model.LatLng;

public final class StartTask implements Runnable {
  public final GoogleMapFragment owner;
  public final LatLng point;
  public final String code;

  public StartTask(GoogleMapFragment googleMapFragment, LatLng latLng, String str) {
    this.owner = googleMapFragment;
    this.point = latLng;
    this.code = str;
  }

  @Override
  public final void run() {
    owner.addRoutePinMarker(point, GoogleMapFragment.RoutePinType.START, code);
  }
}
