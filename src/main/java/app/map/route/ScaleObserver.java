package app.map.route;

import androidx.lifecycle.Observer;

public final class ScaleObserver implements Observer {
  public final MapFragment fragment;

  public ScaleObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    MapFragment mapFragment = this.fragment;
    Float f = (Float) obj;
    mapFragment.refreshButtons();
    MapButtonHelper.updateButtons(mapFragment.getResources(), mapFragment.stateModel, mapFragment.clusterModel, mapFragment.goCard, mapFragment.getHereCard);
  }
}
