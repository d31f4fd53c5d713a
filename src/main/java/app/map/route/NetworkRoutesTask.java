/*
 * Builds one polyline per network line and one station marker per stop from the route model's
 * network, then posts each to the owner's handler, whose tasks add them to the map and record
 * lines in owner.polylines. Options and tags are prepared in run itself, while every map call
 * happens inside a posted task. A stop counts as an interchange when more than one distinct
 * non-walking service calls there.
 */
package app.map.route;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.network.TransitNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Draws every line of the network on the street map, and a marker for each station.
 */
public final class NetworkRoutesTask implements Runnable {
  public final GoogleMapFragment owner;

  public NetworkRoutesTask(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void run() {
    TransitNetwork network = owner.routeViewModel.getClusters().getValue();
    Context context = owner.getContext();
    // With no network loaded or the fragment detached from its context, nothing is drawn.
    if (network == null || context == null) {
      return;
    }
    for (int lineIndex = 0; lineIndex < network.lines.length; lineIndex++) {
      TransitNetwork.Line line = network.lines[lineIndex];
      // A line's colour and walking flag come from its service; its path follows stopIndices in
      // order.
      TransitNetwork.Service service = network.services[line.serviceIndex];
      PolylineOptions options = new PolylineOptions().width(12.0f).zIndex(1.0f);
      for (int stop : line.stopIndices) {
        options.add(new LatLng(network.stops[stop].lat, network.stops[stop].lng));
      }
      // optString yields an empty string when the colour is absent; parseColor then throws, which
      // is caught, leaving the options' default colour.
      String colour = service.json.optString("line_background_color");
      try {
        options.color(Color.parseColor(colour));
      } catch (Exception e) {
        e.printStackTrace();
      }
      JSONObject tag = new JSONObject();
      try {
        // The id is built from the line's position in network.lines, e.g. "line_3" for the fourth
        // line.
        tag.put("id", "line_" + lineIndex);
        tag.put("route", false);
        tag.put("servicecolour", colour);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      owner.handler.post(() -> {
        Polyline polyline = owner.googleMap.addPolyline(options);
        if (service.isWalking()) {
          // Walking services are drawn dotted: a dot, then a 4 px gap, repeated.
          polyline.setPattern(Arrays.asList(new Dot(), new Gap(4)));
        }
        polyline.setTag(tag);
        owner.polylines.add(polyline);
      });
    }
    for (TransitNetwork.ItineraryStop stop : network.stops) {
      // A set counts distinct service codes, so two lines of one service at a stop still count 1
      // and make no interchange; walking links are left out.
      HashSet<String> services = new HashSet<>();
      for (int lineIndex : stop.lineIndices) {
        TransitNetwork.Service service = network.services[network.lines[lineIndex].serviceIndex];
        if (!service.isWalking()) {
          services.add(service.serviceCode);
        }
      }
      boolean interchange = services.size() > 1;
      JSONObject json = new JSONObject();
      try {
        json.put("id", stop.code);
        json.put("cluster", stop.code);
        json.put("type", "STATION");
        json.put("interchange", interchange);
        // Every station starts in the NORMAL style, with its code as both id and cluster.
        json.put("selectedstate", GoogleMapFragment.MarkerStyle.NORMAL.code);
        json.put("title_text", stop.name);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      MarkerOptions options = new MarkerOptions()
              .position(new LatLng(stop.lat, stop.lng))
              .title(stop.name)
              .zIndex(3.0f)
              .anchor(0.5f, 0.5f)
              .icon(owner.markerFactory.createStationIcon(context, interchange, GoogleMapFragment.MarkerStyle.NORMAL, owner));
      owner.handler.post(new MarkerOptionsTask(owner, new Pair<>(options, json)));
    }
  }
}
