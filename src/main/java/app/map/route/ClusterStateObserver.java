package app.map.route;

import androidx.lifecycle.Observer;

import app.route.RouteViewModel;

public final class ClusterStateObserver implements Observer {
  public final MapFragment fragment;

  public ClusterStateObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    MapFragment mapFragment = this.fragment;
    RouteViewModel.RouteEndpoints routeEndpoints = (RouteViewModel.RouteEndpoints) obj;
    mapFragment.onFromOrTwoChanged();
  }
}
