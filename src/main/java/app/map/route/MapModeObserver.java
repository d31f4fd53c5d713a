/*
 * Redraws the fragment's buttons on each change of the observed value, which it does not read.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class MapModeObserver implements Observer {
  public final MapFragment fragment;

  public MapModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
