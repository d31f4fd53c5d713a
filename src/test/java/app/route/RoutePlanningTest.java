/*
 * Robolectric and plain tests of route planning. They cover routes built from a selection of two
 * stations, the choice of a walking transfer, how RouteFinder weighs changes against minutes,
 * empty results for unknown or identical stations, and how swapping, clearing and pending stops
 * update the selected ends.
 */
package app.route;

import static app.AppTestSupport.await;
import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.main.BottomSheetHolder;
import app.model.JourneyResult;
import app.model.StationRef;
import app.network.NetworkParser;
import app.network.RouteFinder;
import app.network.TransitNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    /**
     * Sets both ends on the model's selection, waits for a new routes list by reference and
     * returns its first route; get(0) throws if the list is empty.
     */
    private static JourneyResult plan(RouteViewModel model, String from, String to) {
        RouteViewModel.RouteEndpoints endpoints = new RouteViewModel.RouteEndpoints();
        endpoints.from = new StationRef(from);
        endpoints.to = new StationRef(to);
        Object before = model.getRoutes().getValue();
        model.getSelection().setValue(endpoints);
        await(() -> model.getRoutes().getValue() != before);
        return model.getRoutes().getValue().get(0);
    }

    @Test
    public void routeBetweenTwoLinesChangesOnce() {
        BottomSheetHolder app = startApp();

        JourneyResult route = plan(app.routeModel, "DUN", "SHE");

        // DUN to SHE rides service 1 to BLO past two intermediate stops, then service 2 to SHE,
        // eight minutes in all.
        assertEquals(2, route.getLegCount());
        assertEquals("1", route.getLeg(0).getService());
        assertEquals("BLO", route.getLeg(0).getEndCode());
        assertEquals(2, route.getLeg(0).json.optJSONArray("intermediate_stops").length());
        assertEquals("2", route.getLeg(1).getService());
        assertEquals("Sherbourne", route.getLeg(1).getEndName(app.routeModel.getClusters().getValue()));
        assertEquals(8, route.getDurationMinutes());
    }

    @Test
    public void walkingTransferBeatsAChangeThroughAnotherStation() {
        BottomSheetHolder app = startApp();

        JourneyResult route = plan(app.routeModel, "DUP", "BAT");

        assertEquals(3, route.getLegCount());
        JourneyResult.Leg walk = route.getLeg(1);
        assertTrue(walk.isWalking());
        // The middle leg is a walk used as a transfer between SPD and SPA.
        assertTrue(walk.isTransfer());
        assertEquals("SPD", walk.getStartCode());
        assertEquals("SPA", walk.getEndCode());
        TransitNetwork network = app.routeModel.getClusters().getValue();
        assertTrue(network.findStation("SPD").hasWalkTo("SPA", network));
        // SPD has a walk to SPA, while STG has none.
        assertFalse(network.findStation("STG").hasWalkTo("SPA", network));
    }

    @Test
    public void slowerRideWithFewerChangesIsKeptForALaterChange() throws Exception {
        String stops = "";
        for (String code : new String[] {"A", "M", "B", "S", "T"}) {
            // Each stop gets a leading comma, and substring(1) drops the first one so the stops
            // array is valid JSON.
            stops += ",{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"lat\":0,\"lng\":0}";
        }
        TransitNetwork network = new NetworkParser().parse("{\"services\":[{\"code\":\"1\"},{\"code\":\"2\"},{\"code\":\"3\"}],"
                + "\"stops\":[" + stops.substring(1) + "],\"lines\":["
                + "{\"service\":\"1\",\"minutes\":1,\"stops\":[\"A\",\"B\"]},"
                + "{\"service\":\"2\",\"minutes\":10,\"stops\":[\"A\",\"M\",\"B\",\"S\"]},"
                + "{\"service\":\"3\",\"minutes\":1,\"stops\":[\"S\",\"T\"]}]}");

        // changing to line 2 at B is quicker, but only riding line 2 from A leaves the change to line 3
        RouteFinder.Path path = new RouteFinder(network, 1).findPath("A", "T");
        assertNotNull(path);
        assertEquals(1, path.segments.get(0).lineIndex);
        assertEquals(2, path.segments.get(1).lineIndex);
    }

    @Test
    public void unknownOrSameStationsGiveNoRoute() {
        BottomSheetHolder app = startApp();

        JourneyResult unknown = app.routeModel.buildRoute(new StationRef("DUN"), new StationRef("NOWHERE"));
        // An unknown end still yields a valid result that holds no route.
        assertTrue(unknown.isValid());
        assertFalse(unknown.hasRoute());

        // The same station as both ends gives no route.
        assertFalse(plan(app.routeModel, "BLO", "BLO").hasRoute());
    }

    @Test
    public void swapClearAndPendingStopUpdateTheSelection() {
        BottomSheetHolder app = startApp();
        RouteViewModel model = app.routeModel;
        MapStateViewModel state = app.stateModel;
        // The selection is reset first, so the pending stops fill empty ends.
        model.resetSelection();

        model.getDirectionLive().setValue(RouteViewModel.Direction.FROM);
        model.pendingStop = new StationRef("DUN");
        // A pending stop is applied to the end named by the current direction, here the origin.
        model.applyPendingStop();
        assertEquals("DUN", model.getFromName());

        model.swapEndpoints();
        // Swapping also flips the direction from FROM to TO.
        assertEquals(RouteViewModel.Direction.TO, model.getDirectionLive().getValue());
        model.pendingStop = new StationRef("SHE");
        model.applyPendingStop();
        assertEquals("SHE", model.getToName());

        model.swapEndpoints();
        // The second swap leaves SHE as origin and DUN as destination.
        assertEquals("SHE", model.getFromName());
        assertEquals("DUN", model.getToName());

        model.clearEndpoint(state, RouteViewModel.Direction.TO);
        assertNull(model.getToName());
        assertEquals("SHE", model.getFromName());
        // Clearing the destination keeps the origin and records a clear action on the state model.
        assertEquals(MapStateViewModel.MapAction.ACTION_CLEAR, state.getMapAction().getValue());
    }
}
