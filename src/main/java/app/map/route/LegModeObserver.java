/*
 * Redraws the fragment's buttons whenever the observed value changes; the value itself is never
 * read.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class LegModeObserver implements Observer {
  public final MapFragment fragment;

  public LegModeObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
