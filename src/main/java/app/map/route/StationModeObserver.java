/*
 * Updates the fragment's map buttons on each change of the observed value, whatever that value is.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class StationModeObserver implements Observer {
  public final MapFragment fragment;

  public StationModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
