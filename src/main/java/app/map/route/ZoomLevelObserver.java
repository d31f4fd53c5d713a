/*
 * Redraws the fragment's buttons on each change of the observed value, ignoring its content.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ZoomLevelObserver implements Observer {
  public final MapFragment fragment;

  public ZoomLevelObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
