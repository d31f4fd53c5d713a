/*
 * Refreshes the street map's route cards whenever the observed value changes, whatever its
 * content.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
  }
}
