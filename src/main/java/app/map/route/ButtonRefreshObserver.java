/*
 * Observer that ignores the new value and, on each change, refreshes the map fragment's switch
 * button and its go and get-here cards through updateMapButtons.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ButtonRefreshObserver implements Observer {
  public final MapFragment fragment;

  public ButtonRefreshObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.updateMapButtons();
  }
}
