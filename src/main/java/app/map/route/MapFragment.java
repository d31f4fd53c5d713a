/*
 * Hosts the SVG transit map and its buttons, keeping them in step with two activity-scoped view
 * models: MapStateViewModel for screen state and RouteViewModel for the chosen endpoints and
 * journey. onCreateView must run before anything else, since it creates the handler, both models,
 * the views and every observer, and publishes two listeners through static MapConfig fields that
 * onDestroy clears. Journey changes reach showRoute, which turns the legs into a JSON string for
 * the map; pending step-through instructions reach highlightRouteLeg; endpoint changes reach
 * onFromOrToChanged, which clears the map, advances the route stage or schedules a delayed station
 * display.
 */
package app.map.route;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import app.perf.PerfTracer;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.svg.library.MelvovioMapView;
import com.melvovio.torontosubway.R;

import util.StringUtils;
import app.map.bridge.ActionListener;
import app.DeviceUtils;
import app.core.components.AppComponents;
import app.model.JourneyResult;
import app.model.StationRef;
import app.util.Log2;
import app.network.TransitNetwork;
import app.main.BottomSheetHolder;
import app.routing.stepthrough.BackActionHelper;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;
import config.MapConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed to the map view as its load callback (loadMap) and as its action and interaction
 * listener; the observer and task classes of this package read its public fields directly.
 */
public class MapFragment extends Fragment implements MelvovioMapView.MapLoadCallback, MelvovioMapView.ActionListener, MelvovioMapView.InteractionListener {
    public static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView; every map operation below assumes that has already run.
     */
    public MelvovioMapView mapView;
    public MapStateViewModel stateModel;
    /**
     * Holds the from/to selection, the current journey, the search direction and the one-shot
     * station message.
     */
    public RouteViewModel clusterModel;
    public FloatingActionButton switchButton;
    public TextView getHereTime;
    public MaterialCardView getHereCard;
    public MaterialCardView goCard;
    public ImageView statusBarFade;

    public boolean routeShown = false;
    /**
     * Created and started only when FirebasePerformance returns an instance; null otherwise.
     */
    public Trace mapLoadTrace;
    /**
     * Created in onCreateView on the main thread, so its delayed tasks run on the UI thread.
     */
    public Handler handler;
    public HashMap<String, Trace> traces = new HashMap<>();

    public MapFragment() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log2.log(TAG, "svg map onHiddenChanged " + hidden);
        // Only becoming visible triggers work: the buttons are rebuilt and, when both endpoint
        // names are known, either the pending action is replayed or the current journey is
        // redrawn.
        if (!hidden) {
            try {
                refreshButtons();
                MapButtonHelper.updateGetHere(getResources(), stateModel, getHereCard, false);
                MapButtonHelper.updateButtons(getResources(), stateModel, clusterModel, goCard, getHereCard);
                if (clusterModel.getFromName() != null && clusterModel.getToName() != null) {
                    // A pending action with at least one key (JSONObject length counts keys) wins
                    // over redrawing the whole route.
                    if (stateModel.getPendingAction().getValue() != null && stateModel.getPendingAction().getValue().length() > 0) {
                        highlightRouteLeg(stateModel.getPendingAction().getValue());
                    } else {
                        showRoute(clusterModel.getRouteLive().getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log2.log(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the static hooks set in onCreateView so MapConfig no longer points at this
        // destroyed fragment.
        MapConfig.actionListener = null;
        MapConfig.traceListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log2.log(TAG, "onResume");
        // Re-derives the get-here and go cards on each resume, besides the observer-driven
        // updates.
        MapButtonHelper.updateGetHere(getResources(), stateModel, getHereCard, false);
        MapButtonHelper.updateButtons(getResources(), stateModel, clusterModel, goCard, getHereCard);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.saveState(outState); // Save map state

    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        Log2.log(TAG, "onCreateView");

        // onCreateView runs on the main thread, so this handler's posts run there too.
        handler = new Handler();

        if (FirebasePerformance.getInstance() != null) {
            mapLoadTrace = FirebasePerformance.getInstance().newTrace("map_load_trace");
            mapLoadTrace.start();
        }

        // Activity-scoped: both models outlive this fragment's view and are shared with other
        // fragments of the same activity.
        stateModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(MapStateViewModel.class);
        clusterModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(RouteViewModel.class);


        statusBarFade = (ImageView) view.findViewById(R.id.map_status_bar_fade);


        mapView = (MelvovioMapView) view.findViewById(R.id.map_view);
        // Only a fresh start clears the map view's cache; after recreation it is kept along with
        // the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mapView.clearCache(true);
        }
        mapView.loadMap(this);
        mapView.setActionListener(this);
        mapView.setInteractionListener(this);

        // Static hooks read through MapConfig; onDestroy resets both to null.
        MapConfig.actionListener = new ActionHandler(this);
        MapConfig.traceListener = new PerformanceTraceListener(this);

        switchButton = (FloatingActionButton) view.findViewById(R.id.map_switch_button);
        switchButton.setOnClickListener(new SwitchButtonClickListener(this));


        getHereTime = (TextView) view.findViewById(R.id.get_here_button_time);
        getHereTime.setVisibility(View.GONE);
        getHereCard = (MaterialCardView) view.findViewById(R.id.get_here_button_layout);
        getHereCard.setOnClickListener(new GetHereClickListener(this));

        // Right-to-left layouts mirror both arrow images horizontally; other layouts restore the
        // normal scale of 1.
        if (DeviceUtils.isRtl()) {
            view.findViewById(R.id.get_here_image).setScaleX(-1f);
            view.findViewById(R.id.go_button_image).setScaleX(-1f);
        } else {
            view.findViewById(R.id.get_here_image).setScaleX(1f);
            view.findViewById(R.id.go_button_image).setScaleX(1f);
        }

        goCard = (MaterialCardView) view.findViewById(R.id.go_button_layout);
        goCard.setVisibility(View.GONE);
        goCard.setOnClickListener(new GoButtonClickListener(this));

        // Every observer is tied to the view lifecycle, so each recreated view registers a fresh
        // set and the old set stops with the old view.
        stateModel.getMapMode().observe(getViewLifecycleOwner(), new MapModeObserver(this));
        stateModel.getSheetMode().observe(getViewLifecycleOwner(), new SheetModeObserver(this));
        stateModel.getToolbarState().observe(getViewLifecycleOwner(), new ButtonsObserver(this));

        stateModel.getStationCardState().observe(getViewLifecycleOwner(), new StationCardStateObserver(this));
        stateModel.getRouteCardState().observe(getViewLifecycleOwner(), new RouteCardStateObserver(this));

        stateModel.getButtonState().observe(getViewLifecycleOwner(), new ButtonRefreshObserver(this));

        stateModel.getLegMode().observe(getViewLifecycleOwner(), new LegModeObserver(this));

        stateModel.getStationMode().observe(getViewLifecycleOwner(), new StationModeObserver(this));
        stateModel.getStatusMode().observe(getViewLifecycleOwner(), new StatusModeObserver(this));
        clusterModel.getSelection().observe(getViewLifecycleOwner(), new ClusterStateObserver(this));
        stateModel.getRouteMode().observe(getViewLifecycleOwner(), new RouteModeObserver(this));

        stateModel.getCameraState().observe(getViewLifecycleOwner(), new CameraStateObserver(this));
        // Each new journey value goes straight to showRoute; a null one is ignored there.
        clusterModel.getRouteLive().observe(getViewLifecycleOwner(), this::showRoute);

        // The search direction starts as TO each time a view is created.
        clusterModel.getDirectionLive().setValue(RouteViewModel.Direction.TO);


        // This value carries a station code to locate; LocateStationObserver consumes it by
        // resetting it to null.
        clusterModel.getMessage().observe(getViewLifecycleOwner(), new LocateStationObserver(this));

        // Pending step-through instructions are applied to the map by highlightRouteLeg.
        stateModel.getPendingAction().observe(getViewLifecycleOwner(), this::highlightRouteLeg);
        stateModel.getSelectedStop().observe(getViewLifecycleOwner(), new SelectedStopObserver(this));

        stateModel.getStatusBarHeight().observe(getViewLifecycleOwner(), new StatusBarHeightObserver(this));

        stateModel.getZoomLevel().observe(getViewLifecycleOwner(), new ZoomLevelObserver(this));

        stateModel.getScale().observe(getViewLifecycleOwner(), new ScaleObserver(this));

        return view;
    }

    /**
     * Updates only the switch button; updateMapButtons also covers the go and get-here cards.
     */
    public final void refreshButtons() {
        MapButtonHelper.updateSwitch(getResources(), stateModel, switchButton, getHereCard);
    }

    /**
     * Turns a journey into the map's route JSON and draws it. Null or invalid journeys, and
     * journeys that start and end at the same station, draw nothing new (the latter clears all
     * overlays); an error while building leaves the map untouched. The trace is stopped on every
     * return path.
     */
    public final void showRoute(JourneyResult journeyResult) {
        Trace trace = PerfTracer.startTrace("showRoute");
        Log2.log(TAG, "showRoute");
        if (journeyResult == null || !journeyResult.isValid()) {
            Log2.log(TAG, "showRoute null");
            trace.stop();
            return;
        }


        MapButtonHelper.updateButtons(getResources(), stateModel, clusterModel, goCard, getHereCard);

        // May be null before the network is loaded; walk legs are then not filtered, every listed
        // stop is kept and the leg's own service name is used.
        TransitNetwork transitNetwork = clusterModel.getClusters().getValue();


        // Build the map's route JSON: one entry per leg with its service and the cluster codes it passes
        JSONObject mapJson = null;
        try {
            Log2.log(JourneyResult.TAG, "getMapJson");
            JSONArray legList = journeyResult.getLegs();
            Log2.log(JourneyResult.TAG, "getMapJson legList [" + legList.toString() + "]");
            JSONArray mapLegs = new JSONArray();
            for (int legIndex = 0; legIndex < legList.length(); legIndex++) {
                JourneyResult.Leg leg = journeyResult.getLeg(legIndex);
                Log2.log(JourneyResult.TAG, "getMapJson leg [" + legIndex + "] [" + leg.json.toString() + "]");
                // A walk leg is skipped when either end code is unknown, when the station found
                // for the start code has the leg's end code as its code, or when the network has
                // no walk from start to end.
                if ("WALK".equalsIgnoreCase(leg.getService()) && transitNetwork != null) {
                    TransitNetwork.ItineraryStop startCluster = transitNetwork.findStation(leg.getStartCode());
                    TransitNetwork.ItineraryStop endCluster = transitNetwork.findStation(leg.getEndCode());
                    if (startCluster == null || endCluster == null) {
                        Log2.log(JourneyResult.TAG, "getMapJson skip this leg as invalid cluster");
                        continue;
                    }
                    if (startCluster.code.equals(leg.getEndCode())) {
                        Log2.log(JourneyResult.TAG, "getMapJson skip this leg as it is a POI walk");
                        continue;
                    }
                    if (!startCluster.hasWalkTo(leg.getEndCode(), transitNetwork)) {
                        Log2.log(JourneyResult.TAG, "getMapJson skip this leg as it is a walk that isn't in our network");
                        continue;
                    }
                }
                // Example: a leg from A to D listing stops B and C, where only C is unknown, gives
                // clusters [A, B, D]; start and end codes are added without any lookup.
                ArrayList<String> clusterCodes = new ArrayList<>();
                String startCode = leg.getStartCode();
                Log2.log(JourneyResult.TAG, "getMapJson leg [" + legIndex + "] start[" + startCode + "]");
                clusterCodes.add(startCode);
                JSONArray stops;
                // all_stops is used whenever the key exists; a missing or non-array value gives
                // null and adds no stops.
                if (leg.json.has("all_stops")) {
                    stops = leg.json.optJSONArray("all_stops");
                } else {
                    stops = leg.json.optJSONArray("intermediate_stops");
                }
                if (stops != null) {
                    for (int stopIndex = 0; stopIndex < stops.length(); stopIndex++) {
                        // A stop that is not an object or has no code throws JSONException and
                        // aborts the whole build through the catch below.
                        String code = stops.getJSONObject(stopIndex).getString("code");
                        if (transitNetwork == null || transitNetwork.findStation(code) != null) {
                            clusterCodes.add(code);
                        }
                    }
                }
                String endCode = leg.getEndCode();
                Log2.log(JourneyResult.TAG, "getMapJson leg [" + legIndex + "] end[" + endCode + "]");
                clusterCodes.add(endCode);
                JSONObject legJson = new JSONObject();
                // A non-empty base service replaces the leg's service name in the map JSON.
                if (transitNetwork != null) {
                    TransitNetwork.Service service = transitNetwork.findService(leg.getService());
                    if (service.getBaseService() != null && service.getBaseService().length() > 0) {
                        Log2.log(JourneyResult.TAG, "getMapJson leg [" + legIndex + "] base service[" + service.getBaseService() + "]");
                        legJson.put("service", service.getBaseService());
                    } else {
                        legJson.put("service", leg.getService());
                    }
                } else {
                    legJson.put("service", leg.getService());
                }
                JSONArray clusters = new JSONArray();
                for (String code : clusterCodes) {
                    new JSONObject();
                    clusters.put(code);
                }
                Log2.log(JourneyResult.TAG, "getMapJson leg [" + legIndex + "] clusters[" + clusters.toString() + "]");
                legJson.put("clusters", clusters);
                mapLegs.put(legJson);
            }
            // Shape of the result: a legs array whose entries each hold a service name and a
            // clusters array of codes.
            mapJson = new JSONObject();
            mapJson.put("legs", mapLegs);
        } catch (Exception e) {
            Log2.error(JourneyResult.TAG, "Error calculating route data for map");
            e.printStackTrace();
            mapJson = null;
        }

        if (mapJson != null) {
            try {
                // Compares the first leg's start with the last leg's end; if the check itself
                // throws, the error is printed and the route is still drawn.
                if (journeyResult.getLeg(0).getStartCode().equals(journeyResult.getLeg(journeyResult.getLegCount() - 1).getEndCode())) {
                    Log2.log(TAG, "start and end station same, no route");
                    mapView.clearAllOverlays();
                    trace.stop();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log2.log(TAG, "mapped json = " + mapJson.toString());
            mapView.showRoute(mapJson.toString());
        } else {
            Log2.error(TAG, "Route data is null, cannot show on map");
        }
        trace.stop();
    }

    /**
     * Applies one step-through instruction, only while a journey exists. Keys are tried in order
     * and the first present one decides: action (only back acts, returning the map to the full
     * route; any other value does nothing), then a true svg_map_show_leg, then svg_map_cluster.
     */
    public final void highlightRouteLeg(JSONObject jsonObject) {
        Log2.log(TAG, "svg highlightRouteLeg [" + jsonObject + "]");
        if (clusterModel.getRouteLive().getValue() == null) {
            Log2.log(TAG, "svg highlightRouteLeg no route");
            return;
        }

        if (jsonObject.has("action")) {
            Log2.log(TAG, "svg highlightRouteLeg action received");
            if ("back".equalsIgnoreCase(jsonObject.optString("action"))) {
                Log2.log(TAG, "svg highlightRouteLeg action back received");
                mapView.returnToRoute();
            }
        } else if (jsonObject.has("svg_map_show_leg") && jsonObject.optBoolean("svg_map_show_leg")) {
            // optInt yields 0 when svg_map_leg is absent or not a number, so such input highlights
            // leg index 0.
            int leg = jsonObject.optInt("svg_map_leg");
            Log2.log(TAG, "svg highlightRouteLeg show leg index received " + leg);
            mapView.highlightLegOnRoute(leg);
        } else if (jsonObject.has("svg_map_cluster")) {
            String clusterId = jsonObject.optString("svg_map_cluster");
            Log2.log(TAG, "svg highlightRouteLeg locate station received " + clusterId);
            mapView.locateStation(clusterId);
        }
    }

    /**
     * Reads the selection itself rather than taking the observed value. Both ends set moves the
     * route stage to 2; neither set clears the map, resets the direction to TO and the stage to 0;
     * exactly one set shows that station after a delay.
     */
    public final void onFromOrToChanged() {
        Log2.log(TAG, "onFromOrToChanged");

        RouteViewModel.RouteEndpoints endpoints = clusterModel.getSelection().getValue();

        if (endpoints == null) {
            Log2.error(TAG, "onFromOrToChanged null cluster state");
            return;
        }

        StationRef oneRef = endpoints.from;
        StationRef twoRef = endpoints.to;

        if (oneRef != null && twoRef != null) {
            Log2.log(TAG, "onFromOrToChanged generate route");

            stateModel.getRouteStage().setValue(2);
            Log2.log(TAG, "onFromOrToChanged pre-route show station addFromMarkerToCluster");
            Log2.log(TAG, "onFromOrToChanged pre-route show station addToMarkerToCluster");

        } else if (oneRef == null && twoRef == null) {
            Log2.log(TAG, "onFromOrToChanged clear all");
            mapView.clearAllOverlays();
            clusterModel.getDirectionLive().setValue(RouteViewModel.Direction.TO);
            stateModel.getRouteStage().setValue(0);

        } else if (oneRef == null || twoRef == null) {

            // Example: from the idle stage (null or 0) the station appears after 200 ms; from any
            // later stage old overlays are cleared first and the wait becomes 500 ms.
            int delay = 200;
            Log2.log(TAG, "onFromOrToChanged show station");

            if (stateModel.getRouteStage().getValue() == null || stateModel.getRouteStage().getValue() == 0) {
            } else {
                Log2.log(TAG, "onFromOrToChanged show station clearAllOverlays");
                mapView.clearAllOverlays();
                delay = 500;
            }

            // ShowStationTask receives the endpoints object read at the top of this method.
            handler.postDelayed(new ShowStationTask(this, endpoints), delay);

        }
    }

    /**
     * If the step-through sheet is active it is dismissed first, and BackActionHelper's back
     * action becomes the pending action, which highlightRouteLeg then handles.
     */
    @SuppressLint("RestrictedApi")
    public void onStationCleared(boolean dest) {
        Log2.log(TAG, "onStationCleared dest[" + dest + "]");


        if (StringUtils.isActiveFragment(stateModel, "stepthrough")) {
            BottomSheetHolder sheetHolder = (BottomSheetHolder) AppComponents.bottomSheetHolder;
            sheetHolder.dismissStepThrough();
            stateModel.getPendingAction().setValue(BackActionHelper.backAction());
        }

        AnalyticsManager.getInstance().logEventToFirebase("Mapview_Map_TapMarker_Clear");
        // dest true clears the destination (TO), false the origin (FROM).
        clusterModel.clearEndpoint(stateModel, dest ? RouteViewModel.Direction.TO : RouteViewModel.Direction.FROM);
    }


    /**
     * Scrolling shrinks whichever sheet covers the map: the station sheet when half or fully
     * expanded, otherwise the route sheet but only when half expanded. The station check is tried
     * first.
     */
    public void onMapScrolled() {
        Log2.log(TAG, "onMapScrolled");

        // Which sheet to act on comes from the card state stored in the view model, while the
        // hidden test reads the sheet's live state.
        if (StringUtils.isActiveFragment(stateModel, "station")
                && (stateModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED || stateModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_EXPANDED)) {

            Log2.log(TAG, "scroll to minimise station card");
            BottomSheetBehavior bottomSheetBehavior = ((BottomSheetHolder) AppComponents.bottomSheetHolder).stationSheet;
            // Collapse the sheet unless it is hidden
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else if (StringUtils.isActiveFragment(stateModel, "route") && stateModel.getRouteCardState().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED) {

            Log2.log(TAG, "scroll to minimise route card");
            BottomSheetBehavior bottomSheetBehavior2 = ((BottomSheetHolder) AppComponents.bottomSheetHolder).routeSheet;
            if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

    }

    /**
     * Used by ButtonRefreshObserver: switch button first, then the go and get-here cards.
     */
    public void updateMapButtons() {
        refreshButtons();
        MapButtonHelper.updateButtons(getResources(), stateModel, clusterModel, goCard, getHereCard);
    }

    /**
     * A pinch-out is handled exactly like a scroll.
     */
    public void onMapPinchOut() {
        Log2.log(TAG, "onMapPinchOut");
        onMapScrolled();
    }

    /**
     * @brief told of the SVG map's gestures (MapConfig.actionListener)
     */
    public static class ActionHandler implements ActionListener {
        public final MapFragment fragment;

        public ActionHandler(MapFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * @brief keeps the page's performance traces in the MapFragment it was made for (MapConfig.traceListener)
     */
    public static class PerformanceTraceListener implements ActionListener {
        public final MapFragment fragment;

        public PerformanceTraceListener(MapFragment fragment) {
            this.fragment = fragment;
        }
    }
}
