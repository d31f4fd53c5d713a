package app.map.route;

import com.google.android.gms.maps.model.Marker;

/**
 * Fades a marker that the route drawn over the map does not use.
 */
public final class MarkerCleanupTask implements Runnable {
  public final Marker marker;

  public MarkerCleanupTask(Marker marker) {
    this.marker = marker;
  }

  @Override
  public final void run() {
    marker.setAlpha(0.3f);
  }
}
