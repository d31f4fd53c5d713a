/*
 * On each change, reapplies go and get-here button visibility through MapButtonHelper, using the
 * street map's own view models and button cards.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteStateObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteStateObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    MapButtonHelper.updateButtons(owner.getResources(), owner.mapViewModel, owner.routeViewModel, owner.goCard, owner.getHereCard);
  }
}
