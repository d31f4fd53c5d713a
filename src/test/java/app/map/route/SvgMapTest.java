/*
 * Robolectric tests for the SVG map fragment, whose web view talks to its page through the
 * JsBridge registered under the name MapView. The tests play the page by sending JSON events to
 * that bridge and then check the route and state models. They check what the app sends back by
 * reading the last JavaScript the shadow web view evaluated. start must run first, because send,
 * tap and lastScript read the app, map and bridge fields it fills.
 */
package app.map.route;

import static app.AppTestSupport.await;
import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.svg.library.MelvovioMapView;

import app.main.BottomSheetHolder;
import app.map.bridge.JsBridge;
import app.model.StationRef;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SvgMapTest {

    private BottomSheetHolder app;
    private MapFragment map;
    private JsBridge bridge;

    private void start() {
        app = startApp();
        map = (MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP);
        bridge = (JsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
    }

    private void send(String event, String data) {
        // Events are wrapped as {event, data} with data spliced in raw, so callers must pass a
        // valid JSON value. Idling the main looper afterwards runs any work the handler posts.
        bridge.jsonHandler("{\"event\":\"" + event + "\",\"data\":" + data + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String code) {
        // Each tap uses fixed page coordinates of 10, 20; only the station code changes.
        send("station:tap", "{\"code\":\"" + code + "\",\"coords\":{\"x\":10,\"y\":20}}");
    }

    private String lastScript() {
        return shadowOf(map.mapView).getLastEvaluatedJavascript();
    }

    @Test
    public void startShowsTheSvgMapWithItsButtons() {
        start();

        assertTrue(app.routeModel.stations.clusterMap.containsKey("SPA"));
        assertEquals(View.VISIBLE, map.switchButton.getVisibility());
        assertEquals(View.GONE, map.goCard.getVisibility());
        // The page is loaded asynchronously, so the test waits until a loadDataWithBaseURL call
        // has been recorded.
        await(() -> shadowOf(map.mapView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(map.mapView).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Melvovio.Map = "));
        assertTrue(page.data.contains("maximum-scale=10.0"));
        // The built page must carry the map script and a ten-times maximum zoom, with its
        // placeholder replaced.
        assertFalse(page.data.contains("ScriptPlaceholder"));
        assertEquals("toronto-v3.1", map.mapView.mapId);

        // The page's initialised event reports its size, which the view keeps as mapWidth and
        // mapHeight.
        send("initialised", "{\"width\":800,\"height\":600}");
        assertEquals(800, map.mapView.mapWidth);
        assertEquals(600, map.mapView.mapHeight);
    }

    @Test
    public void stationTapSelectsByDirectionUnlessIgnored() {
        start();

        tap("SHE");
        assertEquals("SHE", app.routeModel.getToName());
        // With no direction set, a tap fills the destination and records a select action.
        assertEquals(MapStateViewModel.MapAction.ACTION_SELECT, app.stateModel.getMapAction().getValue());
        tap("NOWHERE");
        app.stateModel.getActiveFragment().setValue("search");
        // An unknown code, and any tap while the search screen is active, leave the destination at
        // SHE.
        tap("BLO");
        assertEquals("SHE", app.routeModel.getToName());

        app.stateModel.getActiveFragment().setValue("station");
        app.routeModel.getDirectionLive().setValue(RouteViewModel.Direction.FROM);
        tap("SHE");
        // Tapping SHE, which is already the destination, does not make it the origin.
        assertNull(app.routeModel.getFromName());
        tap("DUN");
        assertEquals("DUN", app.routeModel.getFromName());
        // With both ends filled, the go card appears.
        assertEquals(View.VISIBLE, map.goCard.getVisibility());
    }

    @Test
    public void pageEventsReachTheMapScreen() throws Exception {
        start();
        RouteViewModel.RouteEndpoints ends = new RouteViewModel.RouteEndpoints();
        ends.from = new StationRef("DUN");
        ends.to = new StationRef("SHE");
        app.routeModel.getSelection().setValue(ends);

        // A cleared event names which end to empty through its type field.
        send("station:cleared", "{\"type\":\"to\"}");
        assertNull(app.routeModel.getToName());
        send("station:cleared", "{\"type\":\"from\"}");
        assertNull(app.routeModel.getFromName());

        send("station:locate", "{\"code\":\"BLO\",\"coords\":{\"x\":5,\"y\":6}}");
        assertEquals(MapStateViewModel.MapAction.ACTION_LOCATE, app.stateModel.getMapAction().getValue());
        send("station:nearest", "{\"code\":\"STG\"}");
        assertEquals("STG", app.stateModel.getNearestStation().getValue());

        app.routeModel.getDirectionLive().setValue(RouteViewModel.Direction.TO);
        send("map:showRoute", "{\"bounds\":{\"left\":0,\"top\":0,\"right\":100,\"bottom\":50}}");
        // Showing a route switches the direction from TO to FROM.
        assertEquals(RouteViewModel.Direction.FROM, app.routeModel.getDirectionLive().getValue());
        send("map:showLeg", "{\"leg\":1}");
        send("map:clear", "{}");
        send("debug", "{}");
        // The remaining events, including an unknown one, only need to be handled without
        // throwing.
        send("unknown", "{}");

        send("trace:start", "{\"traceName\":\"draw\",\"layer\":\"lines\"}");
        // A started trace is kept by name with the event's extra fields as attributes, and
        // stopping it removes it.
        assertEquals("lines", map.traces.get("draw").getAttributes().get("layer"));
        send("trace:stop", "{\"traceName\":\"draw\"}");
        assertTrue(map.traces.isEmpty());
    }

    @Test
    public void routeReachesThePageAsClusterCodesAndLegCommandsHighlight() throws Exception {
        start();
        RouteViewModel.RouteEndpoints ends = new RouteViewModel.RouteEndpoints();
        ends.from = new StationRef("DUP");
        ends.to = new StationRef("BAT");
        Object before = app.routeModel.getRoutes().getValue();
        app.routeModel.getSelection().setValue(ends);
        await(() -> app.routeModel.getRoutes().getValue() != before);

        // A route reaches the page as legs of service and cluster codes: DUP to BAT rides service
        // 1 to SPD, walks to SPA and rides service 2 to BAT.
        assertEquals("javascript:Melvovio.Map.showRoute('{\"legs\":[{\"service\":\"1\",\"clusters\":[\"DUP\",\"SPD\"]},"
                + "{\"service\":\"WALK\",\"clusters\":[\"SPD\",\"SPA\"]},{\"service\":\"2\",\"clusters\":[\"SPA\",\"BAT\"]}]}')", lastScript());
        // a quote in the route stays inside the page's string
        map.mapView.showRoute("{\"name\":\"Queen's Park\"}");
        // The single quote is escaped with a backslash because the JSON is passed inside a
        // single-quoted script string.
        assertEquals("javascript:Melvovio.Map.showRoute('{\"name\":\"Queen\\'s Park\"}')", lastScript());

        app.stateModel.getPendingAction().setValue(new JSONObject("{\"svg_map_show_leg\":true,\"svg_map_leg\":2}"));
        // Pending actions become page calls: svg_map_show_leg shows a leg, svg_map_cluster locates
        // a station, and a back action returns to the route.
        assertEquals("javascript:Melvovio.Map.showLeg('2')", lastScript());
        app.stateModel.getPendingAction().setValue(new JSONObject("{\"svg_map_cluster\":\"SPA\"}"));
        assertEquals("javascript:Melvovio.Map.locateStation('SPA')", lastScript());
        app.stateModel.getPendingAction().setValue(new JSONObject("{\"action\":\"back\"}"));
        assertEquals("javascript:Melvovio.Map.returnToRoute()", lastScript());
    }

    @Test
    public void pinchOutAndDoubleTapReachTheMapFragment() {
        start();
        app.showPanel();
        app.stationSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        app.stateModel.getStationCardState().setValue(BottomSheetBehavior.STATE_HALF_EXPANDED);
        MelvovioMapView mapView = map.mapView;

        // The anonymous subclass fixes the scale factor at 0.5, a pinch that shrinks, so onScale
        // can be driven without real touch events.
        ScaleGestureDetector pinch = new ScaleGestureDetector(app, mapView.new ScaleListener()) {
            @Override
            public float getScaleFactor() {
                return 0.5f;
            }
        };
        mapView.new ScaleListener().onScale(pinch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pinch collapses the half-expanded station sheet once the looper has run for a
        // second.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, app.stationSheet.getState());

        long now = SystemClock.uptimeMillis();
        mapView.new GestureListener().onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The double tap is checked only through a log line containing MapView_Double_Tap.
        assertNotNull(ShadowLog.getLogs().stream().filter(log -> log.msg.contains("MapView_Double_Tap")).findFirst().orElse(null));
    }
}
