/*
 * Refreshes the street map's route cards each time the observed value changes, ignoring the value
 * itself.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class ModeObserver implements Observer {
  public final GoogleMapFragment owner;

  public ModeObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
  }
}
