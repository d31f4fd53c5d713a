/*
 * Asks the street map to show all network routes each time the observed value changes, whatever
 * that value is.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class NetworkObserver implements Observer {
  public final GoogleMapFragment owner;

  public NetworkObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.showAllNetworkRoutes();
  }
}
