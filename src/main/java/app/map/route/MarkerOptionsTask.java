package app.map.route;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import org.json.JSONObject;

public final class MarkerOptionsTask implements Runnable {
  public final GoogleMapFragment owner;
  public final k.d pair;

  public MarkerOptionsTask(GoogleMapFragment googleMapFragment, k.d pair) {
    this.owner = googleMapFragment;
    this.pair = pair;
  }

  @Override
  public final void run() {
    GoogleMapFragment googleMapFragment = this.owner;
    k.d pair = this.pair;
    Objects.requireNonNull(googleMapFragment);
    googleMapFragment.addStationMarker((MarkerOptions) pair.a, (JSONObject) pair.b);
  }
}
