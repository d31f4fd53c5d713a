/*
 * Watches the chosen route ends for the street map fragment. The go and get-here buttons are
 * refreshed on every change.
 */
package app.map.route;

import app.route.RouteViewModel;

import androidx.lifecycle.Observer;

public final class FromObserver implements Observer {
  public final GoogleMapFragment owner;

  public FromObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    RouteViewModel.RouteEndpoints endpoints = (RouteViewModel.RouteEndpoints) obj;
    // Runs before the route check, so the buttons update even for null endpoints. Null endpoints
    // never trigger the network redraw below.
    MapButtonHelper.updateButtons(owner.getResources(), owner.mapViewModel, owner.routeViewModel, owner.goCard, owner.getHereCard);
    // with either end gone, a route drawn gives way to the whole network
    if (endpoints != null && (endpoints.from == null || endpoints.to == null)
        && owner.polylines.stream().anyMatch(line -> owner.getPolylineJson(line).optBoolean("route"))) {
      owner.showAllNetworkRoutes();
    }
  }
}
