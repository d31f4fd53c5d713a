/*
 * Updates the fragment's map buttons every time the observed value changes; the value is not read.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class StatusModeObserver implements Observer {
  public final MapFragment fragment;

  public StatusModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
