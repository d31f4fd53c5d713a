/*
 * Walks the route's legs and, for each, posts a task that draws the leg into a shared bounds
 * builder, plus tasks placing start, change or end markers chosen by leg type. After the loop it
 * posts one task that adds walks to chosen places of interest, fades unused route clusters and
 * animates the camera to the collected bounds. Tasks posted to one handler run in order, so the
 * bounds are built only after every leg draw has run.
 */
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
    // Coordinates are read as text and parsed, so each end object must carry both fields as
    // numeric strings.
    return new LatLng(Double.parseDouble(end.optString("geo_lat")), Double.parseDouble(end.optString("geo_long")));
  }

  @Override
  public final void run() {
    JSONArray legs = route.getLegs();
    // A route with no legs draws nothing and leaves the camera where it is.
    if (legs == null || legs.length() == 0) {
      return;
    }
    RouteViewModel.RouteEndpoints ends = owner.routeViewModel.getSelection().getValue();
    // One builder is shared by every posted leg draw and is built only in the final posted task.
    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    int last = legs.length() - 1;
    for (int legIndex = 0; legIndex <= last; legIndex++) {
      JSONObject leg = legs.optJSONObject(legIndex);
      JourneyResult.Leg info = new JourneyResult.Leg(leg);
      // index copies the loop counter into an effectively final local so the lambda can capture
      // it.
      int index = legIndex;
      owner.handler.post(() -> {
        try {
          owner.drawRouteLeg(leg, index, bounds, true);
        } catch (JSONException e) {
          Log2.error(GoogleMapFragment.TAG, "route leg not drawn", e);
        }
      });
      LatLng start = position(leg.optJSONObject("start"));
      // Only the first leg gets a start marker; a walking first leg also marks the walk's end,
      // otherwise a route start is marked.
      if (legIndex == 0) {
        String code = info.getStartCode();
        owner.handler.post(new StartTask(owner, start, code));
        if (info.isWalking()) {
          owner.handler.post(new StartRouteAltTask(owner, start, code));
          owner.handler.post(new StartWalkToTask(owner, position(leg.optJSONObject("end")), info.getEndCode()));
        } else {
          owner.handler.post(new StartRouteTask(owner, start, code));
        }
      } else if (info.isWalking()) {
        owner.handler.post(new ChangeWalkFromTask(owner, start));
      } else if (new JourneyResult.Leg(legs.optJSONObject(legIndex - 1)).isWalking()) {
        owner.handler.post(new ChangeWalkToTask(owner, start));
      } else {
        owner.handler.post(new ChangeTask(owner, start));
      }
      // The last leg alone adds the end pin and circle, at its end position and code.
      if (legIndex == last) {
        LatLng end = position(leg.optJSONObject("end"));
        String code = info.getEndCode();
        owner.handler.post(() -> {
          owner.addRoutePinMarker(end, GoogleMapFragment.RoutePinType.END, code);
          owner.addRouteCircleMarker(end, GoogleMapFragment.RoutePinType.END, code);
        });
      }
    }
    // The endpoints are read once before posting; a null selection skips both place-of-interest
    // walks.
    StationRef from = ends == null ? null : ends.from;
    StationRef to = ends == null ? null : ends.to;
    owner.handler.post(() -> {
      if (from != null && from.poi != null) {
        owner.drawWalkLeg(from.poi);
        owner.addRouteEndpoints(from.poi, GoogleMapFragment.RoutePinType.START_WALK_TO, GoogleMapFragment.RoutePinType.START);
      }
      if (to != null && to.poi != null) {
        owner.drawWalkLeg(to.poi);
        owner.addRouteEndpoints(to.poi, GoogleMapFragment.RoutePinType.END_WALK_FROM, GoogleMapFragment.RoutePinType.END);
      }
      try {
        owner.fadeUnusedRouteCluster(route.json);
      } catch (JSONException e) {
        Log2.error(GoogleMapFragment.TAG, "route clusters not faded", e);
      }
      // The 80 is padding in pixels around the route's bounds.
      owner.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
    });
  }
}
