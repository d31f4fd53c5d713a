package app.map.route;

import androidx.lifecycle.Observer;

import com.google.android.gms.maps.CameraUpdateFactory;

public final class NetworkStateObserver implements Observer {
  public final GoogleMapFragment owner;

  public NetworkStateObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    // a map not ready yet draws the network once it is (onMapReady); a ready map is centred on it
    if (obj != null && owner.googleMap != null) {
      owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(owner.getNetworkCenter(), 13.0f));
      owner.showAllNetworkRoutes();
    }
  }
}
