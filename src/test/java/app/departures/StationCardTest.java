/*
 * Drives the station card through the running app: each test starts the app, sets the route
 * selection's destination, idles the main looper and checks the card's name, line rows,
 * nearest-place text, map markers, shortcut button and departure rows. lineNames reads the labels
 * of LineView children of a layout. The expected names and lines come from the bundled network.
 */
package app.departures;

import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.isubway.view.LineView;
import com.melvovio.torontosubway.R;

import app.AppTestSupport;
import app.main.BottomSheetHolder;
import app.model.Departure;
import app.model.PointOfInterest;
import app.model.RouteGroup;
import app.model.StationRef;
import app.route.RouteViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the activity, views and main looper the card needs.
 */
@RunWith(RobolectricTestRunner.class)
public class StationCardTest {

    /**
     * Started lazily by select and kept for the rest of the test; JUnit makes a new instance for
     * each test, so each test starts its own app.
     */
    private BottomSheetHolder app;
    private StationFragment card;

    /**
     * Only the destination is set; idling the looper lets the selection's observers update the
     * card before assertions run.
     */
    private void select(StationRef to) {
        app = app != null ? app : startApp();
        card = (StationFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.STATION_CARD);
        RouteViewModel.RouteEndpoints ends = new RouteViewModel.RouteEndpoints();
        ends.to = to;
        app.routeModel.getSelection().setValue(ends);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Children that are not LineView are skipped, so the order is that of the icons alone.
     */
    private ArrayList<String> lineNames(ViewGroup group) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof LineView) {
                names.add(((LineView) group.getChildAt(i)).getVisibleName());
            }
        }
        return names;
    }

    @Test
    public void selectedStationShowsItsNameAndLinesByModeAndClosesWhenCleared() {
        select(new StationRef("SPD"));

        assertEquals("station", app.stateModel.getActiveFragment().getValue());
        assertEquals("Spadina", card.stationNameView.getText().toString());
        assertEquals(1, card.linePanel.getChildCount());
        assertEquals(Arrays.asList("1"), lineNames((ViewGroup) card.linePanel.getChildAt(0)));
        assertEquals(View.GONE, card.nearestPoiLayout.getVisibility());

        select(new StationRef("BLO"));
        assertEquals("Bloor-Yonge", card.stationNameView.getText().toString());
        assertEquals(Arrays.asList("1", "2"), lineNames((ViewGroup) card.linePanel.getChildAt(0)));

        // a code that the network lacks leaves the card on show through a pause and resume
        select(new StationRef("NOWHERE"));
        AppTestSupport.started.pause().resume();
        assertEquals("station", app.stateModel.getActiveFragment().getValue());

        // A null destination closes the card and hides its sheet.
        select(null);
        assertEquals(BottomSheetHolder.NO_CARD, app.stateModel.getActiveFragment().getValue());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, app.stationSheet.getState());
    }

    @Test
    public void placeOfInterestShowsNearestTextAndBothMarkersWithTheWalk() {
        PointOfInterest museum = new PointOfInterest("rom", "Royal Ontario Museum", "museum", "MUS",
                43.66771, -79.39478, "_p~iF~ps|U_ulLnnqC");
        // The place is attached to station MUS, so the card shows the station with the place's
        // text and map.
        select(new StationRef("MUS", museum));

        assertEquals(View.VISIBLE, card.nearestPoiLayout.getVisibility());
        assertEquals("Nearest station to Royal Ontario Museum", card.nearestToView.getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        // The callback is delivered through the main looper, hence the idle before reading map[0];
        // the array lets the lambda assign it.
        card.mapView.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        // The station's marker comes first, then the place's.
        assertEquals(Arrays.asList("Museum", "Royal Ontario Museum"),
                Arrays.asList(map[0].getMarkers().get(0).getTitle(), map[0].getMarkers().get(1).getTitle()));
        assertEquals(1, map[0].getPolylines().size());
        // The walk is one polyline of two points.
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
    }

    @Test
    public void addShortcutStoresItAndHidesTheButton() {
        select(new StationRef("DUN"));
        assertEquals(View.VISIBLE, card.addShortcutButton.getVisibility());

        card.addShortcutButton.performClick();
        // The shortcut is stored under the station code.
        assertTrue(card.shortcutStore.isShortcut("DUN"));
        assertEquals(View.GONE, card.addShortcutButton.getVisibility());

        // Leaving and returning checks that the button's state follows the store and is not left
        // over from the click.
        select(new StationRef("BLO"));
        assertEquals(View.VISIBLE, card.addShortcutButton.getVisibility());
        select(new StationRef("DUN"));
        assertEquals(View.GONE, card.addShortcutButton.getVisibility());
    }

    @Test
    public void departureGroupsBindTheirRowsAndToggle() throws Exception {
        app = startApp();
        // The adapter is tested on its own, with its groups set directly.
        DepartureAdapter adapter = new DepartureAdapter(app, app.routeModel, app);
        DepartureGroup north = new DepartureGroup();
        north.routeGroup = new RouteGroup("BLO", "Bloor-Yonge", "1", "subway", new ArrayList<>(Arrays.asList("1")));
        north.expanded = true;
        // The first departure is two minutes late, the second over an hour.
        north.departures = new ArrayList<>(Arrays.asList(
                new Departure(new JSONObject("{\"service_code\":\"1\",\"departing_to\":\"Finch\",\"scheduled_time\":\"10:00:00\",\"expected_time\":\"10:02:00\"}")),
                new Departure(new JSONObject("{\"service_code\":\"1\",\"departing_to\":\"Finch\",\"scheduled_time\":\"10:05:00\",\"expected_time\":\"11:10:00\"}"))));
        DepartureGroup east = new DepartureGroup();
        east.routeGroup = new RouteGroup("BLO", "Bloor-Yonge", "2", "subway", new ArrayList<>(Arrays.asList("2")));
        east.expanded = false;
        east.departures = new ArrayList<>();
        adapter.groups.addAll(Arrays.asList(north, east));

        FrameLayout parent = new FrameLayout(app);
        DepartureAdapter.DepartureViewHolder holder = (DepartureAdapter.DepartureViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, holder.childLayout.getChildCount());
        View late = holder.childLayout.getChildAt(1);
        // A late row shows the expected time cut to hours and minutes, in the overdue colour; the
        // two-minute delay keeps the due colour.
        assertEquals("11:10", ((TextView) late.findViewById(R.id.item_departure_time_text)).getText().toString());
        assertEquals(app.getColor(R.color.time_overdue_colour), ((TextView) late.findViewById(R.id.item_departure_time_text)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.time_due_colour),
                ((TextView) holder.childLayout.getChildAt(0).findViewById(R.id.item_departure_time_text)).getCurrentTextColor());

        // Each header click flips the group's expanded flag and its rows' visibility.
        holder.headerView.performClick();
        assertFalse(north.expanded);
        assertEquals(View.GONE, holder.childLayout.getVisibility());
        holder.headerView.performClick();
        assertEquals(View.VISIBLE, holder.childLayout.getVisibility());

        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.childLayout.getVisibility());
        assertEquals(Arrays.asList("2"), lineNames(holder.headerIcons));
    }
}
