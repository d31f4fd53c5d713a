/*
 * Runnable that clears the owner's polylines before a new route: each polyline whose JSON has
 * route true is collected, and every other one is handed to a PolylineFadeTask posted on the
 * owner's handler.
 */
package app.map.route;

import com.google.android.gms.maps.model.Polyline;

import app.util.Log2;

import java.util.ArrayList;
import java.util.Iterator;

public final class PreRouteCleanupTask implements Runnable {
  public final GoogleMapFragment owner;

  public PreRouteCleanupTask(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void run() {
    ArrayList routePolylines = new ArrayList();
    Iterator it = owner.polylines.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Polyline polyline = (Polyline) it.next();
      if (owner.getPolylineJson(polyline).optBoolean("route", false)) {
        routePolylines.add(polyline);
      } else {
        owner.handler.post(new PolylineFadeTask(polyline));
      }
    }
    // Removal happens in a second pass so owner.polylines is not changed while its iterator is
    // live; faded polylines stay in that list here.
    Iterator routeIterator = routePolylines.iterator();
    while (routeIterator.hasNext()) {
      Polyline routePolyline = (Polyline) routeIterator.next();
      Log2.log(GoogleMapFragment.TAG, "preRouteCleanup removeMarker [" + owner.getPolylineJson(routePolyline).toString() + "]");
      owner.polylines.remove(routePolyline);
      routePolyline.remove();
    }
  }
}
