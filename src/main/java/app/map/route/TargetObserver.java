/*
 * Moves the street map's camera to the station whose code is observed as a String; a null value
 * leaves the camera alone.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class TargetObserver implements Observer {
  public final GoogleMapFragment owner;

  public TargetObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    if (obj != null) {
      owner.moveCameraToStation((String) obj);
    }
  }
}
