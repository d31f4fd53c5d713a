package app.map.route;

import androidx.lifecycle.Observer;

public final class LocateStationObserver implements Observer {
  public final MapFragment fragment;

  public LocateStationObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    String str = (String) obj;
    if (str != null) {
      fragment.mapView.locateStation(str);
      fragment.clusterModel.getMessage().setValue(null);
    }
  }
}
