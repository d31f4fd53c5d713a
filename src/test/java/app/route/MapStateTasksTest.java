/*
 * Robolectric tests for tasks the map state model runs in the background. They cover locating the
 * user to make the nearest station the origin, reading location settings, loading and removing
 * saved stations, checking onboarding and selecting both route ends. Results arrive through live
 * data, so each test awaits a value before asserting on it.
 */
package app.route;

import static app.AppTestSupport.await;
import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import app.main.BottomSheetHolder;
import app.map.bridge.JsBridge;
import app.map.route.MapFragment;
import app.routing.stepthrough.JourneyResultFragment;
import app.storage.SavedStationStore;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapStateTasksTest {

    private static ShadowLocationManager locationAt(BottomSheetHolder app, boolean enabled, double lat, double lng) {
        // Sets the GPS provider's enabled flag and a last known fix at the given coordinates,
        // stamped with the current time, and returns the shadow manager for further changes.
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return manager;
    }

    @Test
    public void getHereMakesTheNearestStationTheOriginOnlyWithLocationPermitted() {
        BottomSheetHolder app = startApp();
        MapFragment map = (MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP);
        JsBridge bridge = (JsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        bridge.jsonHandler("{\"event\":\"station:tap\",\"data\":{\"code\":\"DUN\",\"coords\":{\"x\":10,\"y\":20}}}");
        shadowOf(Looper.getMainLooper()).idle();
        // A tapped station becomes the destination and brings up the get-here card.
        assertEquals(View.VISIBLE, map.getHereCard.getVisibility());
        locationAt(app, true, 43.6722, -79.3764);

        map.getHereCard.performClick();
        await(() -> app.stateModel.getLocationStatus().getValue() != null);
        // Without the fine location permission the request fails and no origin is set.
        assertEquals(MapStateViewModel.LocationStatus.FAILED, app.stateModel.getLocationStatus().getValue());
        assertNull(app.routeModel.getFromName());

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.getHereCard.performClick();
        await(() -> "route".equals(app.stateModel.getActiveFragment().getValue()));
        assertEquals(MapStateViewModel.LocationStatus.FOUND, app.stateModel.getLocationStatus().getValue());
        // With permission, the nearest station to the fix, SHE, becomes the origin, DUN stays the
        // destination and the route screen opens.
        assertEquals("SHE", app.routeModel.getFromName());
        assertEquals("DUN", app.routeModel.getToName());
        JourneyResultFragment card = (JourneyResultFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.ROUTE_CARD);
        // The card's text is filled asynchronously, so the test waits for it before checking the
        // change count; SHE to DUN takes one change.
        await(() -> "From Sherbourne to Dundas".equals(card.routeText.getText().toString()));
        assertEquals("1 change", card.routeChangeText.getText().toString());
    }

    @Test
    public void locationUnusableFails() {
        BottomSheetHolder app = startApp();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationAt(app, false, 43.6685, -79.3990);
        app.stateModel.checkLocationSettings(app, app.routeModel.getClusters().getValue());
        await(() -> app.stateModel.getLocationStatus().getValue() != null);
        // A disabled GPS provider fails even with permission, and no nearest position is
        // published.
        assertEquals(MapStateViewModel.LocationStatus.FAILED, app.stateModel.getLocationStatus().getValue());
        assertNull(app.stateModel.getNearestPosition().getValue());

        // settings that cannot be read fail too
        app.stateModel.getLocationStatus().setValue(null);
        new LocationSettingsListener(app.stateModel, app, app.routeModel.getClusters().getValue())
                .onComplete(Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR)));
        assertEquals(MapStateViewModel.LocationStatus.FAILED, app.stateModel.getLocationStatus().getValue());
    }

    @Test
    public void savedStationsLoadAndOneIsRemoved() {
        BottomSheetHolder app = startApp();
        SavedStationStore.getInstance().save(app.getApplication(), new JSONArray().put("STG").put("BLO").put("STG"));

        app.stateModel.loadSavedStations();
        await(() -> app.stateModel.getSavedStations().getValue() != null);
        // Loading keeps the saved order, including the duplicate STG.
        assertEquals(Arrays.asList("STG", "BLO", "STG"), app.stateModel.getSavedStations().getValue());

        app.stateModel.removeSavedStation("STG");
        await(() -> app.stateModel.getSavedStations().getValue().size() == 1);
        // Removing STG drops both of its entries, leaving only BLO.
        assertEquals(Arrays.asList("BLO"), app.stateModel.getSavedStations().getValue());
    }

    @Test
    public void onboardingNeedIsPostedAndFindRouteSelectsBothEnds() {
        BottomSheetHolder app = startApp();

        app.stateModel.checkOnboarding();
        await(() -> app.stateModel.onboardingRequired.getValue() != null);
        // On a fresh start, onboarding is reported as needed.
        assertTrue(app.stateModel.onboardingRequired.getValue());

        app.stateModel.invokeFindRoute(app.routeModel.getClusters().getValue(), "DUN", "SHE");
        // invokeFindRoute selects both ends; the test awaits the destination, then checks the
        // origin.
        await(() -> "SHE".equals(app.routeModel.getToName()));
        assertEquals("DUN", app.routeModel.getFromName());
    }
}
