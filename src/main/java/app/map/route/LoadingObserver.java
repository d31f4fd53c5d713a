/*
 * Refreshes the street map's route cards on every change of the observed value, whatever that
 * value is.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class LoadingObserver implements Observer {
  public final GoogleMapFragment owner;

  public LoadingObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
  }
}
