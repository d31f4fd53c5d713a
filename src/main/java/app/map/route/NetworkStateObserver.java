package app.map.route;

import androidx.lifecycle.Observer;

public final class NetworkStateObserver implements Observer {
  public final GoogleMapFragment owner;

  public NetworkStateObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    // a map not ready yet draws the network once it is (onMapReady)
    if (obj != null && owner.googleMap != null) {
      owner.showAllNetworkRoutes();
    }
  }
}
