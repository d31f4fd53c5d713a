package app.map.route;

import app.route.RouteViewModel;

/**
 * Marks the one chosen end on the SVG map and brings it into view.
 */
public final class ShowStationTask implements Runnable {
  public final MapFragment fragment;
  public final RouteViewModel.RouteEndpoints endpoints;

  public ShowStationTask(MapFragment mapFragment, RouteViewModel.RouteEndpoints endpoints) {
    this.fragment = mapFragment;
    this.endpoints = endpoints;
  }

  @Override
  public final void run() {
    MapFragment mapFragment = this.fragment;
    mapFragment.stateModel.getRouteStage().setValue(1);
    if (endpoints.from != null) {
      mapFragment.mapView.addFromMarkerToCluster(endpoints.from.id);
      mapFragment.mapView.locateStation(endpoints.from.id);
    } else {
      mapFragment.mapView.addToMarkerToCluster(endpoints.to.id);
      mapFragment.mapView.locateStation(endpoints.to.id);
    }
  }
}
