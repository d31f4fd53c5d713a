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
    GoogleMapFragment googleMapFragment = this.owner;
    RouteViewModel.RouteEndpoints endpoints = (RouteViewModel.RouteEndpoints) obj;
    MapButtonHelper.updateButtons(googleMapFragment.getResources(), googleMapFragment.mapViewModel, googleMapFragment.routeViewModel, googleMapFragment.goCard, googleMapFragment.getHereCard);
    // with either end gone, a route drawn gives way to the whole network
    if (endpoints != null && (endpoints.from == null || endpoints.to == null)
        && googleMapFragment.polylines.stream().anyMatch(line -> googleMapFragment.getPolylineJson(line).optBoolean("route"))) {
      googleMapFragment.showAllNetworkRoutes();
    }
  }
}
