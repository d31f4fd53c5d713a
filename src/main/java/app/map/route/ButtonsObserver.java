/*
 * Observer that ignores the new value and only redraws the map fragment's switch button through
 * refreshButtons on every change.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ButtonsObserver implements Observer {
  public final MapFragment fragment;

  public ButtonsObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.refreshButtons();
  }
}
