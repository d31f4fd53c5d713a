/*
 * Observer that posts each new JourneyResult to the owner's handler, so showRoute runs as a later
 * message on that handler's thread rather than inside the callback.
 */
package app.map.route;

import androidx.lifecycle.Observer;

import app.model.JourneyResult;

public final class RouteDataObserver implements Observer {
  public final GoogleMapFragment owner;

  public RouteDataObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    JourneyResult journeyResult = (JourneyResult) obj;

    owner.handler.post(() -> owner.showRoute(journeyResult));
  }
}
