package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteStateObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteStateObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    GoogleMapFragment googleMapFragment = this.owner;
    MapButtonHelper.updateButtons(googleMapFragment.getResources(), googleMapFragment.mapViewModel, googleMapFragment.routeViewModel, googleMapFragment.goCard, googleMapFragment.getHereCard);
  }
}
