/*
 * An Observer that refreshes the street map fragment's route cards on every change, whatever the
 * value.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class CameraObserver implements Observer {
  public final GoogleMapFragment owner;

  public CameraObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    owner.refreshRouteCards();
  }
}
