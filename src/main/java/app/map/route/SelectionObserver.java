/*
 * Refreshes the street map's route cards on every change of the observed value, ignoring the
 * value.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class SelectionObserver implements Observer {
  public final GoogleMapFragment owner;

  public SelectionObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
  }
}
