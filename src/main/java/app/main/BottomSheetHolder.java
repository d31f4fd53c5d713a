/*
 * The main activity stacks the map under two bottom sheets, a station card and a route card,
 * beside a drawer. onCreate registers the activity in static holders and builds both view models.
 * It also sets the starting values in MapStateViewModel and adds the map and card fragments on
 * first creation. The show, hide and back methods set sheet states and keep the active fragment
 * name in MapStateViewModel in step, so goBack can tell which card to close. Map and step-through
 * switches swap fragments with commitNow, then update the view model.
 */
package app.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.torontosubway.R;
import com.melvovio.view.BottomSheetBehaviour;

import app.core.components.AppComponents;
import app.departures.StationFragment;
import app.interaction.InteractionHandler;
import app.map.route.GoogleMapFragment;
import app.map.route.MapFragment;
import app.model.StationRef;
import app.routing.stepthrough.BackActionHelper;
import app.routing.stepthrough.JourneyResultFragment;
import app.routing.stepthrough.RouteStepPagerFragment;
import app.navigation.NavigationInstanceHolder;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;
import app.util.Log2;
import util.StringUtils;

/**
 * The app's main activity: the map under the station and route sheets, with the drawer.
 */
public class BottomSheetHolder extends AppCompatActivity {
    public static final String TAG = BottomSheetHolder.class.getSimpleName();
    /**
     * Tags under which onCreate and the switch methods add fragments and later find them with
     * findFragmentByTag. A lookup gives null for a tag never added.
     */
    public static final String SVG_MAP = "svg_map";
    public static final String GOOGLE_MAP = "google_map";
    public static final String STATION_CARD = "station_card";
    public static final String ROUTE_CARD = "route_card";
    public static final String STEP_THROUGH = "step_through";
    // the active card's name while the map shows with no card over it
    public static final String NO_CARD = "map";

    /**
     * On the main looper. Observers post a PeekUpdateRunnable through it so resetPeek runs after
     * the current message has finished.
     */
    public Handler handler;
    public DrawerLayout drawerLayout;
    public RelativeLayout stationLayout;
    public RelativeLayout routeLayout;
    public BottomSheetBehaviour<RelativeLayout> stationSheet;
    public BottomSheetBehaviour<RelativeLayout> routeSheet;
    public MapStateViewModel stateModel;
    public RouteViewModel routeModel;
    public final InteractionHandler interactionHandler = new InteractionHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.debug(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        // Created before the peek observers below, which post to it.
        handler = new Handler(Looper.getMainLooper());

        // Set in two static holders. onDestroy clears each only if it still points at this
        // activity, so a newer instance registered after recreation is left in place.
        AppComponents.bottomSheetHolder = this;
        NavigationInstanceHolder.getInstance().navigation = this;

        AnalyticsManager.getInstance().application = getApplication();
        // Scoped to this activity through ViewModelProvider, so both models and their LiveData
        // outlive a configuration change.
        stateModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(MapStateViewModel.class);
        routeModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(RouteViewModel.class);
        stateModel.getRouteRequest().observe(this, new RouteRequestObserver(routeModel));
        // get here: the station nearest to the rider becomes the origin, the destination is kept
        stateModel.getNearestPosition().observe(this, position -> {
            RouteViewModel.RouteEndpoints endpoints = new RouteViewModel.RouteEndpoints();
            // position indexes the clusters' stops array, so position 3 makes stops[3].code the
            // origin. The current destination is copied over unchanged.
            endpoints.from = new StationRef(routeModel.getClusters().getValue().stops[position].code);
            endpoints.to = routeModel.getSelection().getValue().to;
            routeModel.getSelection().setValue(endpoints);
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerClosedListener());

        stationLayout = findViewById(R.id.station_sheet);
        // The cast needs the layout's behaviour to be a BottomSheetBehaviour; any other
        // BottomSheetBehavior fails here with ClassCastException.
        stationSheet = (BottomSheetBehaviour<RelativeLayout>) BottomSheetBehavior.from(stationLayout);
        stationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Each sheet publishes into its own state LiveData, so station and route states are
        // tracked apart.
        stationSheet.addBottomSheetCallback(new SheetPositionCallback(stationLayout, stateModel, stateModel.getStationCardState()));

        routeLayout = findViewById(R.id.route_sheet);
        routeSheet = (BottomSheetBehaviour<RelativeLayout>) BottomSheetBehavior.from(routeLayout);
        routeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        routeSheet.addBottomSheetCallback(new SheetPositionCallback(routeLayout, stateModel, stateModel.getRouteCardState()));

        // Starting values: no card, both sheets hidden and a slide offset of -1, the hidden end of
        // the range, with a peek ratio of 0.5. The panel's maximum height is the screen height in
        // pixels.
        stateModel.getActiveFragment().setValue(NO_CARD);
        stateModel.getStationCardState().setValue(BottomSheetBehavior.STATE_HIDDEN);
        stateModel.getRouteCardState().setValue(BottomSheetBehavior.STATE_HIDDEN);
        stateModel.getSlideOffset().setValue(-1f);
        stateModel.getBottomOffset().setValue(0);
        stateModel.getPeekRatio().setValue(0.5f);
        stateModel.getMaxPanelHeight().setValue(getResources().getDisplayMetrics().heightPixels);
        stateModel.getPeekHeight().setValue(getResources().getDimensionPixelSize(R.dimen.sheet_peek_height));
        // Registered after the values above are set, so at start both observers see non-null
        // values. Each posts its own runnable, so resetPeek can run twice for one start.
        stateModel.getPeekHeight().observe(this, peekHeight -> handler.post(new PeekUpdateRunnable(this)));
        stateModel.getPeekRatio().observe(this, peekRatio -> handler.post(new PeekUpdateRunnable(this)));

        // On recreation the fragment manager restores the tagged fragments itself. Adding them
        // again would put a second copy under each tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, new MapFragment(), SVG_MAP)
                    .add(R.id.station_sheet, new StationFragment(), STATION_CARD)
                    .add(R.id.route_sheet, new JourneyResultFragment(), ROUTE_CARD)
                    .commit();
        }
        routeModel.getSelection().observe(this, new SelectionObserver(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed from clearing a newer one's
        // registration.
        if (AppComponents.bottomSheetHolder == this) {
            AppComponents.bottomSheetHolder = null;
        }
        if (NavigationInstanceHolder.getInstance().navigation == this) {
            NavigationInstanceHolder.getInstance().navigation = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        interactionHandler.onInteraction();
        // Every touch or key event restarts the idle timer.
        stateModel.idleTimer.reset();
    }

    /**
     * Shows the station card.
     */
    public void showPanel() {
        stationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Active fragment names are "station", "route", "stepthrough" or NO_CARD, which differ
        // from the tag constants, and StringUtils.isActiveFragment compares against them.
        stateModel.getActiveFragment().setValue("station");
    }

    public void hidePanel() {
        stationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The name is cleared only while the station card owns it, so hiding the station sheet
        // under an open route card leaves "route" in place.
        if (StringUtils.isActiveFragment(stateModel, "station")) {
            stateModel.getActiveFragment().setValue(NO_CARD);
        }
    }

    /**
     * Gives both sheets the peek height in MapStateViewModel.
     */
    public void resetPeek() {
        // Unboxed directly, which relies on onCreate having set both values. A ratio of 0.5 is
        // applied. A ratio of 0 or 1 is skipped, and the route sheet keeps its previous ratio.
        int peekHeight = stateModel.getPeekHeight().getValue();
        stationSheet.setPeekHeight(peekHeight);
        routeSheet.setPeekHeight(peekHeight);
        float peekRatio = stateModel.getPeekRatio().getValue();
        // BottomSheetBehavior takes only a ratio between 0 and 1
        if (peekRatio > 0f && peekRatio < 1f) {
            // Only the route sheet gets the ratio, as showRoutePreview is the one place a sheet
            // goes half-expanded.
            routeSheet.setHalfExpandedRatio(peekRatio);
        }
    }

    /**
     * Shows the route card in place of the station card.
     */
    public void showRoutePreview() {
        // Hides the station sheet first so only one card shows. The route card then opens
        // half-expanded at the ratio set in resetPeek.
        stationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        routeSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        stateModel.getActiveFragment().setValue("route");
    }

    public void hideRoutePreview() {
        routeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The same guard as hidePanel: only the route card clears its own name.
        if (StringUtils.isActiveFragment(stateModel, "route")) {
            stateModel.getActiveFragment().setValue(NO_CARD);
        }
    }

    /**
     * Closes the route card so that the rider picks the end of the chosen direction on the map.
     */
    public void showEndpointPicker() {
        hideRoutePreview();
    }

    public void swapDirection() {
        routeModel.swapEndpoints();
    }

    /**
     * Steps back from the card on show: the step-through to the route card, the route card and
     * the station card to the map.
     */
    public void goBack() {
        // Checks run from the top card down. Step-through goes back to the route card, the route
        // card closes to the map, and anything else closes the station card.
        if (StringUtils.isActiveFragment(stateModel, "stepthrough")) {
            dismissStepThrough();
            // The back action is published after dismissStepThrough has shown the route card
            // again.
            stateModel.getPendingAction().setValue(BackActionHelper.backAction());
        } else if (StringUtils.isActiveFragment(stateModel, "route")) {
            hideRoutePreview();
        } else {
            hidePanel();
        }
    }

    /**
     * Opens the step-through of the route in place of the route card.
     */
    public void showStepThrough() {
        FragmentManager fragments = getSupportFragmentManager();
        // commitNow runs the swap at once, so the step-through fragment exists before the active
        // name changes. The route card is expected to be under ROUTE_CARD from onCreate.
        fragments.beginTransaction()
                .hide(fragments.findFragmentByTag(ROUTE_CARD))
                .add(R.id.route_sheet, new RouteStepPagerFragment(), STEP_THROUGH)
                .commitNow();
        stateModel.getActiveFragment().setValue("stepthrough");
        // Button state goes back to 0 when the step-through opens and again when it closes.
        stateModel.getButtonState().setValue(0);
    }

    /**
     * Closes the step-through and shows the route card again.
     */
    public void dismissStepThrough() {
        FragmentManager fragments = getSupportFragmentManager();
        // The route card is shown first. The step-through is removed only if present, so a call
        // with none open still shows the route card.
        FragmentTransaction transaction = fragments.beginTransaction().show(fragments.findFragmentByTag(ROUTE_CARD));
        Fragment stepThrough = fragments.findFragmentByTag(STEP_THROUGH);
        if (stepThrough != null) {
            transaction.remove(stepThrough);
        }
        transaction.commitNow();
        // showRoutePreview half-expands the route sheet and sets the active name back to "route".
        showRoutePreview();
        stateModel.getButtonState().setValue(0);
    }

    /**
     * Shows the street map in place of the SVG map.
     */
    public void switchToGoogleMap() {
        FragmentManager fragments = getSupportFragmentManager();
        // The street map fragment is created on the first switch only. Later switches show the
        // same instance, keeping its state.
        Fragment streetMap = fragments.findFragmentByTag(GOOGLE_MAP);
        FragmentTransaction transaction = fragments.beginTransaction().hide(fragments.findFragmentByTag(SVG_MAP));
        if (streetMap == null) {
            transaction.add(R.id.map_container, new GoogleMapFragment(), GOOGLE_MAP);
        } else {
            transaction.show(streetMap);
        }
        transaction.commitNow();
        // Map mode is 1 while the street map shows and 0 after switchToSvgMap.
        stateModel.getMapMode().setValue(1);
    }

    /**
     * Shows the SVG map in place of the street map, centred on the station of the code if one is given.
     */
    public void switchToSvgMap(String stationCode, boolean animate) {
        FragmentManager fragments = getSupportFragmentManager();
        // Kept so the station can be located after commitNow has shown the SVG map.
        MapFragment svgMap = (MapFragment) fragments.findFragmentByTag(SVG_MAP);
        FragmentTransaction transaction = fragments.beginTransaction().show(svgMap);
        Fragment streetMap = fragments.findFragmentByTag(GOOGLE_MAP);
        if (streetMap != null) {
            transaction.hide(streetMap);
        }
        // The fade applies only when asked for. Otherwise the swap is instant.
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.commitNow();
        stateModel.getMapMode().setValue(0);
        // With a null code the map keeps its current position.
        if (stationCode != null) {
            svgMap.mapView.locateStation(stationCode);
        }
    }

    public void setDrawerLocked(boolean locked) {
        // Locked means held closed; unlocked lets the drawer open by swipe again.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setSheetLocked(boolean locked) {
        // One flag drives both sheets, so they lock and unlock together.
        stationSheet.draggable = !locked;
        routeSheet.draggable = !locked;
    }
}
