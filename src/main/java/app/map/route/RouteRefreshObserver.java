/*
 * Observer that ignores the new value, refreshes the owner's route cards and then recomputes the
 * go and get-here buttons from the map and route view models.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteRefreshObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteRefreshObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
    MapButtonHelper.updateButtons(owner.getResources(), owner.mapViewModel, owner.routeViewModel, owner.goCard, owner.getHereCard);
  }
}
