/*
 * Redraws the fragment's buttons on every change of the observed value, which goes unread.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class SheetModeObserver implements Observer {
  public final MapFragment fragment;

  public SheetModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
