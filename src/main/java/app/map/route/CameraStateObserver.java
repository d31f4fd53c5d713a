/*
 * An Observer that calls MapFragment.refreshButtons on every change, ignoring the value.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class CameraStateObserver implements Observer {
  public final MapFragment fragment;

  public CameraStateObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
