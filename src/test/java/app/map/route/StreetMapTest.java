/*
 * Robolectric tests for the street-map fragment that the SVG map's switch button brings up. They
 * cover the transit network drawn as markers and polylines, station taps that set and clear the
 * destination, a route drawn and highlighted leg by leg, and camera moves driven by pending
 * actions. The helpers share app and street, so openStreetMap must run before station, planRoute,
 * routeLegs or alphaOfLeg. Each marker and polyline carries a JSON object, read through
 * getMarkerJson and getPolylineJson, and the helpers filter on its type, cluster, route and
 * routeleg fields.
 */
package app.map.route;

import static app.AppTestSupport.await;
import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import app.main.BottomSheetHolder;
import app.model.StationRef;
import app.network.TransitNetwork;
import app.route.RouteViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreetMapTest {

    private BottomSheetHolder app;
    private GoogleMapFragment street;

    private GoogleMap openStreetMap() {
        app = startApp();
        MapFragment svg = (MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP);
        svg.switchButton.performClick();
        street = (GoogleMapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.GOOGLE_MAP);
        // The loaded network draws as 21 markers and 3 polylines; waiting for those counts as well
        // as the map means drawing has finished before the tests inspect it.
        await(() -> street.googleMap != null && street.markers.size() == 21 && street.polylines.size() == 3);
        return street.googleMap;
    }

    private Marker station(String code) {
        // Matches a marker whose JSON has both this cluster code and type STATION, so route
        // markers for the same cluster are skipped; get() throws if none matches.
        return street.markers.stream().filter(m -> code.equals(street.getMarkerJson(m).optString("cluster"))
                && "STATION".equals(street.getMarkerJson(m).optString("type"))).findFirst().get();
    }

    private void planRoute(String from, String to) {
        RouteViewModel.RouteEndpoints ends = new RouteViewModel.RouteEndpoints();
        ends.from = new StationRef(from);
        ends.to = new StationRef(to);
        // The routes value is captured first so the await can detect a new list by reference
        // rather than by content.
        Object before = app.routeModel.getRoutes().getValue();
        app.routeModel.getSelection().setValue(ends);
        await(() -> app.routeModel.getRoutes().getValue() != before);
    }

    private long routeLegs() {
        // Counts only polylines flagged as route legs, leaving out the network lines.
        return street.polylines.stream().filter(p -> street.getPolylineJson(p).optBoolean("route")).count();
    }

    private int alphaOfLeg(int leg) {
        // A missing routeleg defaults to -1, so a polyline without one never matches leg 0.
        Polyline line = street.polylines.stream().filter(p -> street.getPolylineJson(p).optInt("routeleg", -1) == leg
                && street.getPolylineJson(p).optBoolean("route")).findFirst().get();
        return Color.alpha(line.getColor());
    }

    @Test
    public void switchDrawsTheNetworkAndSwitchesBack() {
        GoogleMap map = openStreetMap();

        assertTrue(street.isVisible());
        assertEquals("Bloor-Yonge", station("BLO").getTitle());
        assertTrue(street.getMarkerJson(station("BLO")).optBoolean("interchange"));
        assertFalse(street.getMarkerJson(station("DUN")).optBoolean("interchange"));
        // Three polylines on the map itself confirm that the fragment's list matches what was
        // drawn.
        assertEquals(3, map.getPolylines().size());

        street.mapSwitchButton.performClick();
        assertTrue(street.isHidden());
        assertFalse(app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP).isHidden());
    }

    @Test
    public void networkLoadedAfterTheMapIsReadyIsCentredAndDrawnWithALineWithoutColour() {
        app = startApp();
        TransitNetwork network = app.routeModel.getClusters().getValue();
        // Removing the colour from the second service and clearing the clusters lets the map
        // become ready with no network. The network then arrives afterwards and is drawn with one
        // line lacking a colour.
        network.services[1].json.remove("line_background_color");
        app.routeModel.getClusters().setValue(null);
        ((MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP)).switchButton.performClick();
        street = (GoogleMapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.GOOGLE_MAP);
        await(() -> street.googleMap != null);

        app.routeModel.getClusters().setValue(network);
        await(() -> street.markers.size() == 21 && street.polylines.size() == 3);
        // When the network comes after the map is ready, the camera is moved to the network
        // centre.
        assertEquals(street.getNetworkCenter(), street.googleMap.getCameraPosition().target);
    }

    @Test
    public void stationMarkerTapSelectsAndDeselects() throws Exception {
        GoogleMap map = openStreetMap();

        map.tapMarker(station("SHE"));
        assertEquals("SHE", app.routeModel.getToName());
        // Tapping the selected destination a second time clears it.
        map.tapMarker(station("SHE"));
        assertNull(app.routeModel.getToName());

        Marker poi = map.addMarker(new MarkerOptions().position(new LatLng(43.67, -79.39)));
        poi.setTag(new JSONObject().put("type", "POI").put("id", "museum"));
        // A tagged marker of type POI is consumed by the tap but leaves both route ends empty.
        assertTrue(map.tapMarker(poi));
        assertNull(app.routeModel.getToName());
        assertNull(app.routeModel.getFromName());
    }

    @Test
    public void routeIsDrawnLegByLegAndLegCommandsHighlight() throws Exception {
        GoogleMap map = openStreetMap();

        planRoute("DUP", "BAT");
        await(() -> routeLegs() == 3);

        // A station on the route, such as CFK, is marked with selectedstate 3.
        assertEquals(3, street.getMarkerJson(station("CFK")).optInt("selectedstate"));
        long routeMarkers = street.markers.stream().filter(m -> "ROUTE".equals(street.getMarkerJson(m).optString("type"))).count();
        assertEquals(6, routeMarkers);
        // Rounding latitude to four decimals and longitude to five absorbs floating error, so a
        // target longitude of -79.407452 compares as -79.40745.
        assertEquals(new LatLng(43.6705, -79.4074500), new LatLng(
                Math.round(map.getCameraPosition().target.latitude * 1e4) / 1e4,
                Math.round(map.getCameraPosition().target.longitude * 1e5) / 1e5));

        app.stateModel.getPendingAction().setValue(new JSONObject("{\"geo_map_show_leg\":true,\"geo_map_leg\":2}"));
        // Showing leg 2 keeps it at full alpha 255 and dims the other legs to 100.
        assertEquals(100, alphaOfLeg(0));
        assertEquals(255, alphaOfLeg(2));
        // the step-through's first step highlights leg 0; a station tap leaves it on show, back shows the whole route
        street.goCard.performClick();
        // The go card hides once the step-through starts.
        assertEquals(View.GONE, street.goCard.getVisibility());
        map.tapMarker(station("SHE"));
        assertEquals("stepthrough", app.stateModel.getActiveFragment().getValue());
        assertEquals(100, alphaOfLeg(2));
        app.goBack();
        assertEquals(255, alphaOfLeg(2));

        app.stateModel.getPendingAction().setValue(new JSONObject("{\"geo_map_latitude\":\"43.6453\",\"geo_map_longitude\":\"-79.3806\"}"));
        // A pending latitude and longitude, given as strings, move the camera there at zoom 16.
        assertEquals(new LatLng(43.6453, -79.3806), map.getCameraPosition().target);
        assertEquals(16.0f, map.getCameraPosition().zoom, 0f);
        app.stateModel.getPendingAction().setValue(new JSONObject("{\"geo_map_cluster\":\"BLO\"}"));
        TransitNetwork.ItineraryStop bloor = app.routeModel.getClusters().getValue().findStation("BLO");
        // A pending cluster code centres the camera on that station's stored coordinates.
        assertEquals(new LatLng(bloor.lat, bloor.lng), map.getCameraPosition().target);

        map.tapMarker(street.markers.stream().filter(m -> "ROUTE".equals(street.getMarkerJson(m).optString("type"))
                && "BAT".equals(street.getMarkerJson(m).optString("cluster"))).findFirst().get());
        assertNull(app.routeModel.getToName());
        // Tapping the destination's route marker clears the destination; the route polylines then
        // go and only the three network lines stay.
        await(() -> routeLegs() == 0 && street.polylines.size() == 3);
    }
}
