/*
 * Observer on the map scale that ignores the new value and redraws the map fragment's switch
 * button, then its go and get-here cards.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ScaleObserver implements Observer {
  public final MapFragment fragment;

  public ScaleObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
    MapButtonHelper.updateButtons(fragment.getResources(), fragment.stateModel, fragment.clusterModel, fragment.goCard, fragment.getHereCard);
  }
}
