/*
 * Updates the fragment's map buttons each time the observed value changes, without reading it.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteModeObserver implements Observer {
  public final MapFragment fragment;

  public RouteModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
