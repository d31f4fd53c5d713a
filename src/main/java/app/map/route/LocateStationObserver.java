package app.map.route;

import androidx.lifecycle.Observer;

import java.util.Objects;

public final class LocateStationObserver implements Observer {
  public final MapFragment fragment;

  public LocateStationObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    MapFragment mapFragment = this.fragment;
    String str = (String) obj;
    Objects.requireNonNull(mapFragment);
    if (str != null) {
      mapFragment.mapView.locateStation(str);
      mapFragment.clusterModel.getMessage().setValue(null);
    }
  }
}
