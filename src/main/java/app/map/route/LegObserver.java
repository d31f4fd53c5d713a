/*
 * Highlights the street map's leg whose Integer index is observed; a null value is ignored rather
 * than cast.
 */
package app.map.route;

import androidx.lifecycle.Observer;

public final class LegObserver implements Observer {
  public final GoogleMapFragment owner;

  public LegObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    if (obj != null) {
      owner.highlightLeg((Integer) obj);
    }
  }
}
