/*
 * Runnable holding an untyped Pair whose first element must be MarkerOptions and whose second a
 * JSONObject; run casts both and hands them to the owner's addStationMarker.
 */
package app.map.route;

import android.util.Pair;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public final class MarkerOptionsTask implements Runnable {
  public final GoogleMapFragment owner;
  public final Pair pair;

  public MarkerOptionsTask(GoogleMapFragment googleMapFragment, Pair pair) {
    this.owner = googleMapFragment;
    this.pair = pair;
  }

  @Override
  public final void run() {
    owner.addStationMarker((MarkerOptions) pair.first, (JSONObject) pair.second);
  }
}
