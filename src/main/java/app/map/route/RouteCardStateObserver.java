/*
 * Updates the fragment's map buttons on every change of the observed value, which is not read.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class RouteCardStateObserver implements Observer {
  public final MapFragment fragment;

  public RouteCardStateObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
