package app.map.route;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.model.JourneyResult;
import app.model.StationRef;
import app.route.RouteViewModel;
import app.util.Log2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a route on the street map leg by leg, with the pins and circles at the ends of its legs,
 * then brings the whole route into view.
 */
public final class RouteDrawTask implements Runnable {
  public final GoogleMapFragment owner;
  public final JourneyResult route;

  public RouteDrawTask(GoogleMapFragment googleMapFragment, JourneyResult route) {
    this.owner = googleMapFragment;
    this.route = route;
  }

  private static LatLng position(JSONObject end) {
    return new LatLng(Double.parseDouble(end.optString("geo_lat")), Double.parseDouble(end.optString("geo_long")));
  }

  @Override
  public final void run() {
    GoogleMapFragment fragment = this.owner;
    JSONArray legs = route.getLegs();
    if (legs == null || legs.length() == 0) {
      return;
    }
    RouteViewModel.RouteEndpoints ends = fragment.routeViewModel.getSelection().getValue();
    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    int last = legs.length() - 1;
    for (int legIndex = 0; legIndex <= last; legIndex++) {
      JSONObject leg = legs.optJSONObject(legIndex);
      JourneyResult.Leg info = new JourneyResult.Leg(leg);
      int index = legIndex;
      fragment.handler.post(() -> {
        try {
          fragment.drawRouteLeg(leg, index, bounds, true);
        } catch (JSONException e) {
          Log2.error(GoogleMapFragment.TAG, "route leg not drawn", e);
        }
      });
      LatLng start = position(leg.optJSONObject("start"));
      if (legIndex == 0) {
        String code = info.getStartCode();
        fragment.handler.post(new StartTask(fragment, start, code));
        if (info.isWalking()) {
          fragment.handler.post(new StartRouteAltTask(fragment, start, code));
          fragment.handler.post(new StartWalkToTask(fragment, position(leg.optJSONObject("end")), info.getEndCode()));
        } else {
          fragment.handler.post(new StartRouteTask(fragment, start, code));
        }
      } else if (info.isWalking()) {
        fragment.handler.post(new ChangeWalkFromTask(fragment, start));
      } else if (new JourneyResult.Leg(legs.optJSONObject(legIndex - 1)).isWalking()) {
        fragment.handler.post(new ChangeWalkToTask(fragment, start));
      } else {
        fragment.handler.post(new ChangeTask(fragment, start));
      }
      if (legIndex == last) {
        LatLng end = position(leg.optJSONObject("end"));
        String code = info.getEndCode();
        fragment.handler.post(() -> {
          fragment.addRoutePinMarker(end, GoogleMapFragment.RoutePinType.END, code);
          fragment.addRouteCircleMarker(end, GoogleMapFragment.RoutePinType.END, code);
        });
      }
    }
    StationRef from = ends == null ? null : ends.from;
    StationRef to = ends == null ? null : ends.to;
    fragment.handler.post(() -> {
      if (from != null && from.poi != null) {
        fragment.drawWalkLeg(from.poi);
        fragment.addRouteEndpoints(from.poi, GoogleMapFragment.RoutePinType.START_WALK_TO, GoogleMapFragment.RoutePinType.START);
      }
      if (to != null && to.poi != null) {
        fragment.drawWalkLeg(to.poi);
        fragment.addRouteEndpoints(to.poi, GoogleMapFragment.RoutePinType.END_WALK_FROM, GoogleMapFragment.RoutePinType.END);
      }
      try {
        fragment.fadeUnusedRouteCluster(route.json);
      } catch (JSONException e) {
        Log2.error(GoogleMapFragment.TAG, "route clusters not faded", e);
      }
      fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
    });
  }
}
