/*
 * Sets the route stage to 1, then marks and locates one chosen end on the SVG map.
 */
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
    // setValue must be called on the main thread, so this task is meant to be posted there.
    fragment.stateModel.getRouteStage().setValue(1);
    // The from end wins when set; with it null, endpoints.to must be non-null, since its id is
    // read directly.
    if (endpoints.from != null) {
      fragment.mapView.addFromMarkerToCluster(endpoints.from.id);
      fragment.mapView.locateStation(endpoints.from.id);
    } else {
      fragment.mapView.addToMarkerToCluster(endpoints.to.id);
      fragment.mapView.locateStation(endpoints.to.id);
    }
  }
}
