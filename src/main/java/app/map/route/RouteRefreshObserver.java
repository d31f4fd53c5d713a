package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteRefreshObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteRefreshObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    GoogleMapFragment googleMapFragment = this.owner;
    Integer num = (Integer) obj;
    googleMapFragment.refreshRouteCards();
    MapButtonHelper.updateButtons(googleMapFragment.getResources(), googleMapFragment.mapViewModel, googleMapFragment.routeViewModel, googleMapFragment.goCard, googleMapFragment.getHereCard);
  }
}
