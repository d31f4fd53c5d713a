/*
 * Updates the fragment's map buttons whenever the observed value changes, without reading that
 * value.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class StationCardStateObserver implements Observer {
  public final MapFragment fragment;

  public StationCardStateObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
