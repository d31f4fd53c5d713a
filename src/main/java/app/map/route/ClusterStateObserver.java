/*
 * Observer on the from/to selection that hands every change to MapFragment.onFromOrToChanged,
 * which rereads the selection itself, so the passed value is unused.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ClusterStateObserver implements Observer {
  public final MapFragment fragment;

  public ClusterStateObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.onFromOrToChanged();
  }
}
