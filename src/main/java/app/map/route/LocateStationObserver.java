/*
 * Observer on the route model's message: a non-null station code centres the map on that station
 * and then resets the message to null, and this observer ignores that null.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class LocateStationObserver implements Observer {
  public final MapFragment fragment;

  public LocateStationObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    String code = (String) obj;
    if (code != null) {
      fragment.mapView.locateStation(code);
      fragment.clusterModel.getMessage().setValue(null);
    }
  }
}
