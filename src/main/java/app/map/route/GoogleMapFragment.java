package app.map.route;

import android.util.Pair;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.torontosubway.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.geo.PolylineUtils;
import app.util.Log2;
import app.main.BottomSheetHolder;
import app.model.JourneyResult;
import app.model.PointOfInterest;
import app.model.StationRef;
import app.network.TransitNetwork;
import app.core.components.AppComponents;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;

/**
 * Map fragment that draws the transit network and journeys on a Google Map. Every marker and
 * polyline it adds carries a JSONObject tag, and the "type", "cluster", "id", "route" and
 * "routeleg" keys in that tag drive tap handling, fading and leg highlighting.
 */
public class GoogleMapFragment
        extends Fragment
        implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveStartedListener {
    public static final String TAG = GoogleMapFragment.class.getSimpleName();
    // google map
    public GoogleMap googleMap;
    public MapHelper mapHelper;
    // view model for state
    public MapStateViewModel mapViewModel;
    // view model for route data and state
    public RouteViewModel routeViewModel;
    // button to action the user request in the response sheet
    public MaterialCardView goCard;
    public MaterialCardView getHereCard;
    // button to switch between the map views
    public FloatingActionButton mapSwitchButton;
    // time for get here action
    public TextView getHereTime;
    public ImageView statusBarFade;
    public MapView mapView;
    public Handler handler;
    public MarkerFactory markerFactory;

    /**
     * Both lists are CopyOnWriteArrayList because they are iterated and edited from posted handler
     * tasks and from the drawing tasks started on executors. Iteration runs over a snapshot, so
     * removing or clearing during a loop does not throw ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<Polyline> polylines = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Marker> markers = new CopyOnWriteArrayList<>();

    /**
     * Zoom ranges from 10 to 17, matching the min and max zoom preferences set in onMapReady.
     * Adjacent bands share their boundary value, so 11.5 is both FAR's max and FAR_MED's min. The
     * constructor takes (min, max), which is the reverse of the field declaration order.
     */
    public enum ZoomBand {
        FAR(10.0f, 11.5f),
        FAR_MED(11.5f, 12.5f),
        MEDIUM(12.5f,14.0f),
        NEAR(14.0f, 17.0f);
        public float maxZoom;
        public float minZoom;
        ZoomBand(float min, float max) {
            this.minZoom = min;
            this.maxZoom = max;
        }
    };

    /**
     * MEDIUM matches the starting camera zoom of 13.0 used in onMapReady.
     */
    public ZoomBand zoomBand = ZoomBand.MEDIUM;

    /**
     * START has no case of its own in addRoutePinMarker or addRouteCircleMarker. It gets the
     * default start drawables.
     */
    public enum RoutePinType {
        START,
        END,
        START_WALK_TO,
        END_WALK_FROM,
        CHANGE,
        CHANGE_WALK_FROM,
        CHANGE_WALK_TO,
    }

    public GoogleMapFragment() { }

    /**
     * Only gesture-driven moves collapse a sheet. Camera moves made by this class through
     * moveCamera or animateCamera report a different reason and leave the sheets alone.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        // if the user moves the map
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log2.debug(TAG,"onMapScrolled");
            // we don't need to track the value of the scroll, just the notion of a scroll occurring
            // any scroll collapses an open bottom sheet unless it is hidden
            if (mapViewModel.getActiveFragment().getValue().equals("station") &&
                    (mapViewModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED
                            || mapViewModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_EXPANDED)) {
                Log2.debug(TAG, "scroll to minimise station card");
                BottomSheetBehavior sheet =
                        ((BottomSheetHolder) AppComponents.bottomSheetHolder).stationSheet;
                // Setting COLLAPSED would bring a hidden sheet back on screen, so a hidden sheet
                // is left as it is.
                if (sheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else if (mapViewModel.getActiveFragment().getValue().equals("route") &&
                    mapViewModel.getRouteCardState().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                Log2.debug(TAG, "scroll to minimise route card");
                BottomSheetBehavior sheet =
                        ((BottomSheetHolder) AppComponents.bottomSheetHolder).routeSheet;
                if (sheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    }
    /**
     * Binds views, activity-scoped view models and all observers, then requests the map.
     * onMapReady runs later, after every observer is registered.
     */
    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        // With no activity there is nothing to scope the view models to. The bare view is
        // returned, and mapView stays null.
        if(getActivity() == null)
            return view;

        handler = new Handler();
        markerFactory = new MarkerFactory();
        // Scoping to the activity shares one MapStateViewModel and one RouteViewModel with the
        // other fragments of the same activity.
        mapViewModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(MapStateViewModel.class);
        routeViewModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(RouteViewModel.class);

        statusBarFade = (ImageView) view.findViewById(R.id.map_status_bar_fade);
        mapView = view.findViewById(R.id.map_view_google);
        // MapView needs onCreate, with the saved state, before getMapAsync. Without it the map
        // never initialises.
        mapView.onCreate(savedInstanceState);

        mapSwitchButton = (FloatingActionButton) view.findViewById(R.id.map_switch_button);
        mapSwitchButton.setOnClickListener(new MapSwitchClickListener(this));

        getHereTime = (TextView) view.findViewById(R.id.get_here_button_time);
        // The time and go buttons start hidden until MapButtonHelper decides to show them.
        getHereTime.setVisibility(View.GONE);
        getHereCard = view.findViewById(R.id.get_here_button_layout);
        getHereCard.setOnClickListener(new GetHereClickListener(this));

        // handle RTL
        boolean isRTL =
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        if(isRTL) {
            view.findViewById(R.id.get_here_image).setScaleX(-1);
            view.findViewById(R.id.go_button_image).setScaleX(-1);
        } else {
            view.findViewById(R.id.get_here_image).setScaleX( 1);
            view.findViewById(R.id.go_button_image).setScaleX( 1);
        }

        goCard = view.findViewById(R.id.go_button_layout);
        goCard.setVisibility(View.GONE);
        goCard.setOnClickListener(new GoButtonClickListener(this));

        // fragment page
        mapViewModel.getActiveFragment().observe(getViewLifecycleOwner(),    new RouteObserver(this));
        // refresh data
        mapViewModel.getButtonState().observe(getViewLifecycleOwner(), new RouteRefreshObserver(this));
        // network presentation
        mapViewModel.network().observe(getViewLifecycleOwner(), new NetworkObserver(this));
        // camera view, i.e. fixed or moving
        mapViewModel.getCameraState().observe(getViewLifecycleOwner(), new CameraObserver(this));
        // station bottom sheet state
        mapViewModel.getStationCardState().observe(getViewLifecycleOwner(),    new GeoObserver(this));
        // route bottom sheet expose
        mapViewModel.getRouteCardState().observe(getViewLifecycleOwner(), new RouteStateObserver(this));
        // from or to element on the routes or search page dialog
        mapViewModel.selection().observe(getViewLifecycleOwner(), new SelectionObserver(this));
        // leg on the route
        mapViewModel.getLegMode().observe(getViewLifecycleOwner(), new LegObserver(this));
        // loading/non-loading screen state
        mapViewModel.loading().observe(getViewLifecycleOwner(), new LoadingObserver(this));
        // route view model observers:
        routeViewModel.getSelection().observe(getViewLifecycleOwner(),   new FromObserver(this));
        // station sheet to zoom to
        mapViewModel.getSelectedStop().observe(getViewLifecycleOwner(), this::moveCameraToStation);
        // route data
        routeViewModel.getRouteLive().observe(getViewLifecycleOwner(), new RouteDataObserver(this));
        // route direction
        routeViewModel.getDirectionLive().setValue(RouteViewModel.Direction.TO);
        // network data (cluster structure)
        routeViewModel.getClusters().observe(getViewLifecycleOwner(), new NetworkStateObserver(this));

        mapViewModel.getPendingAction().observe(getViewLifecycleOwner(), this::handleGeoCommand);

        // error messages
        mapViewModel.error().observe(getViewLifecycleOwner(), new ErrorObserver(this));
        // get here target
        mapViewModel.target().observe(getViewLifecycleOwner(), new TargetObserver(this));
        // map mode
        mapViewModel.getMapMode().observe(getViewLifecycleOwner(), new ModeObserver(this));

        // if this map instance is starting due to a restore - usually when the app is resumed from a
        // suspended or backgrounded state

        if(savedInstanceState != null) {
            Log2.debug(TAG,"onCreateView with saved instance state, switch to svg map");

            // switch to svg map
            ((BottomSheetHolder)AppComponents.bottomSheetHolder).switchToSvgMap(null, true);
        }

        // getMapAsync is called last, so onMapReady can rely on every field above being set.
        mapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null when onCreateView returned before binding its views.
        if(mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden = true when the fragment is hidden
        // hidden = false when the fragment is active
        Log2.debug(TAG,"geo map onHiddenChanged " + hidden);

        // When the fragment is shown again, its buttons and route are redrawn from the view model
        // state. Any exception is only logged, so a failed redraw leaves the map as it was.
        if(!hidden) {
            try {
                refreshRouteCards();

                if(mapViewModel != null) {
                    // if the controller is valid
                    // repair map state

                    Log2.debug(TAG, "onHiddenChanged geo mapHeight[" + mapView.getHeight() + "] view[" + mapViewModel.getMapMode().getValue() + "]");

                    MapButtonHelper.updateGetHere(getResources(), (MapStateViewModel) this.mapViewModel, getHereCard,true);
                    MapButtonHelper.updateButtons(getResources(), this.mapViewModel, this.routeViewModel, this.goCard, this.getHereCard);

                    if(routeViewModel.getFromName() != null && routeViewModel.getToName() != null) {
                        // getPendingAction holds a JSONObject, and length() is its number of keys.
                        // A non-empty pending command is replayed instead of redrawing the whole
                        // route. handleGeoCommand itself does nothing without a route.
                        if(mapViewModel.getPendingAction().getValue() != null && mapViewModel.getPendingAction().getValue().length() > 0) {
                            handleGeoCommand(mapViewModel.getPendingAction().getValue());
                        } else {
                            showRoute(routeViewModel.getRouteLive().getValue());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The callback can arrive after the fragment has detached. The style resource and markers
        // need the activity.
        if(this.getActivity() == null)
            return;

        this.googleMap = googleMap;
        // clear() wipes the map surface, but the markers and polylines lists are not emptied here.
        // showAllNetworkRoutes removes and clears them.
        googleMap.clear();

        Log2.debug(TAG, "onMapReady");
        Log2.debug(TAG, "onMapReady light mode");

        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this.getActivity(), R.raw.day_map_style));

            if (!success) {
                Log2.warn(TAG, "day mode map style parsing failed");
            } else {
                Log2.debug(TAG, "onMapReady light mode enabled");
            }
        } catch (Resources.NotFoundException e) {
            Log2.error(TAG, "Can't find style. Error: ",e);
            e.printStackTrace();
        }

        // create a LatLng object for the center of the network
        LatLng plymouth = getNetworkCenter();

        // move the camera to the network center (a network loaded later is centred by NetworkStateObserver)
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(plymouth, 13.0f);
        // With no network loaded, getNetworkCenter averages zero points and returns NaN
        // coordinates. The camera is therefore only moved when clusters exist.
        zoomBand = ZoomBand.MEDIUM;
        if(routeViewModel.getClusters().getValue() != null)
            googleMap.moveCamera(cameraUpdate);
        // prevent the user from zooming out too far.
        googleMap.setMinZoomPreference(10.0f);
        // prevent the user from zooming in too far.
        googleMap.setMaxZoomPreference(17.0f);

        // hide compass and 3d controls
        googleMap.getUiSettings().setCompassEnabled(false);
        // Tilt and rotate are disabled, so the map stays flat and north-up. The zoom limits of 10
        // and 17 above equal FAR's min and NEAR's max.
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // on marker click -> handle station interaction
        googleMap.setOnMarkerClickListener(this);

        googleMap.setOnCameraMoveListener(new CameraMoveListener(this, googleMap));

        // see onCameraMoveStarted in this class
        googleMap.setOnCameraMoveStartedListener(this);

        // Without a network nothing is drawn here. The existing comment above names the observer
        // that centres and draws once the network arrives.
        if(routeViewModel.getClusters().getValue() != null)
            showAllNetworkRoutes();
    }

    /**
     * interaction with markers (stations)
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Every branch returns true. This consumes the tap, so the map's default marker behaviour
        // of opening an info window and centring the camera never runs.
        Log2.debug(TAG, "onMarkerClick [" + marker.getTag() + "]");

        // getMarkerJson never returns null; an untagged marker yields an empty object. All type
        // checks below then fail, and the empty cluster code stops processing at the code.length()
        // check.
        JSONObject jMarker = getMarkerJson(marker);

        if(jMarker == null) {
            Log2.debug(TAG, "onMarkerClick marker tapped but invalid json");
            return true;
        }

        // check POI
        if(jMarker.optString("type").equals("POI")) {
            // A POI tap only ever deselects. During stepthrough it does nothing at all.
            Log2.debug(TAG,"onMarkerClick poi tapped " + jMarker.optString("id"));

            // if there is a cluster code for this poi and we aren't in stepthrough state
            if(jMarker.optString("cluster").length() > 0 && !mapViewModel.getActiveFragment().getValue().equals("stepthrough")) {
                this.deselectCluster(jMarker.optString("cluster"));
            }

            // treat POI tap as a marker tap anyway
            return true;
        }

        // check start / stop
        if(jMarker.optString("type").equals("ROUTE")) {
            Log2.debug(TAG,"onMarkerClick start or end tapped " + jMarker.optString("id"));
            // check if the from/to are clusters,
            // do the same deselect on this as on POI
            if(jMarker.optString("cluster").length() > 0 && !mapViewModel.getActiveFragment().getValue().equals("stepthrough")) {
                this.deselectCluster(jMarker.optString("cluster"));
            }

            return true;
        }

        // A TITLE whose id equals its cluster is a station title. It skips this branch and is
        // handled as a station tap below. Any other TITLE belongs to a POI, and only that POI's
        // endpoint is cleared.
        if(jMarker.optString("type").equals("TITLE") &&
                !jMarker.optString("id").equals(jMarker.optString("cluster"))) {
            Log2.debug(TAG,"onMarkerClick start or end tapped, but it is POI [" + jMarker.optString("id") + "] at " + jMarker.optString("cluster"));

            // user taps a title which is NOT simply the from/to, we must be dealing with a POI
            // so deselect POI if its set as from or to using a strict ORing of POI ID and
            // cluster code
            if( !mapViewModel.getActiveFragment().getValue().equals("stepthrough"))
                this.deselectClusterIfPoi(jMarker.optString("cluster"), jMarker.optString("id"));

            // don't process map marker tap further - just deselect POI
            return true;
        }

        // tapped a map marker in all other cases i.e. station
        // determine the station being tapped
        String code = jMarker.optString("cluster");

        // ROUTE pins added without a cluster, and untagged markers, have an empty cluster and stop
        // here.
        if(code.length() == 0) {
            Log2.debug(TAG, "onMarkerClick invalid station code " + jMarker.optString("id"));
            return true;
        }

        Log2.debug(TAG,"onMarkerClick station tapped " + code);

        // the network must be loaded
        if(routeViewModel.getClusters().getValue() == null) {
            Log2.debug(TAG, "onMarkerClick marker tapped but null network");
            return true;
        }

        // get the selected station object
        TransitNetwork.ItineraryStop station = routeViewModel.getClusters().getValue().findStation(code);

        Log2.debug(TAG,"onMarkerClick active fragment = " + mapViewModel.getActiveFragment().getValue());

        // if the map is not idle for some reason, ignore
        // can occur if search is active
        if(mapViewModel.getActiveFragment().getValue().equals("search")) {
            Log2.debug(TAG,"onMarkerClick search is active, tap disabled");
            return true;
        }

        if(station == null) {
            Log2.warn(TAG,"onMarkerClick station does not exist, ignore");
            return true;
        }

        // retrieve station identifier
        String name = station.code;
        // set up report data
        Bundle markerBundle      = new Bundle();
        // The analytics event is logged before the stepthrough check, so taps during stepthrough
        // are reported too.
        markerBundle.putString("identifier", name);
        markerBundle.putString("map_type", "geo");

        // report
        AnalyticsManager.getInstance().logEventToFirebase("MapView_Map_TapStation",markerBundle);

        // Outside stepthrough a station tap changes the selection. In stepthrough only the dialog
        // below is shown.
        if(!mapViewModel.getActiveFragment().getValue().equals("stepthrough")) {
            // The map action is set before the selection changes. Any observer of the selection
            // that reads the action will see ACTION_SELECT.
            Log2.debug(TAG, "onMarkerClick valid state to select");

            // set the map action to 'select'
            mapViewModel.getMapAction().setValue(MapStateViewModel.MapAction.ACTION_SELECT);

            // if the selection is not null
            if(routeViewModel.getSelection().getValue() != null) {
                // Tapping a station that is already an endpoint toggles it off rather than
                // selecting it again. When nothing was cleared, it becomes the endpoint for the
                // current direction.
                boolean deselected = deselectClusterIfPoi(code, null);

                Log2.debug(TAG, "onMarkerClick deselected " + deselected);

                // A station already used as the opposite endpoint is never set on both ends. In
                // that case the tap leaves the selection unchanged.
                if (!deselected) {
                    // if the direction is from and the new cluster selected does not match the "to" cluster code
                    // then we need to set the from
                    if (routeViewModel.getDirectionLive().getValue() == RouteViewModel.Direction.FROM) {
                        // only if the cluster isn't already the 'to'
                        if (!code.equals(routeViewModel.getToName())) {
                            // update the object we act on
                            RouteViewModel.RouteEndpoints selection = routeViewModel.copySelection();
                            // with the from selection
                            selection.from = new StationRef(code);
                            // update the object we set
                            routeViewModel.getSelection().setValue(selection);
                            Log2.debug(TAG, "onMarkerClick selected as from");
                        }
                    }
                    // we aren't editing the from direction
                    else if (!code.equals(routeViewModel.getFromName())) {
                        // set the 'to' unless the cluster is already the 'from'
                        // create a replacement selection
                        RouteViewModel.RouteEndpoints selection = routeViewModel.copySelection();
                        // with the to selection
                        selection.to = new StationRef(code);

                        // update the object we set
                        routeViewModel.getSelection().setValue(selection);

                        Log2.debug(TAG, "onMarkerClick selected as to");
                    }
                }
            }
        }

        Log2.debug(TAG, "onMarkerClick done");

        // The dialog is shown for every valid station tap, including when the selection was null
        // and nothing was set.
        if(this.getActivity() != null)
            // show the dialog based on the direction chosen
            MapButtonHelper.showSelectionDialog(this.getActivity(), routeViewModel, mapViewModel);

        return true;
    }

    /**
     * A good practice is to override the Activity lifecycle methods and call
     * the equivalent methods for the MapView
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * A good practice is to override the Activity lifecycle methods and call
     * the equivalent methods for the MapView
     */
    @Override
    public void onResume() {
        super.onResume();
        // mapView is null when onCreateView returned before binding its views.
        if(mapView != null)
            mapView.onResume();
    }

    /**
     * Zoom 16 falls in the NEAR band. The call does nothing if the network is not loaded, the code
     * is unknown, or the map is not ready yet.
     */
    public final void moveCameraToStation(String code) {
        if(routeViewModel.getClusters().getValue() != null) {
            // get the station to center on
            TransitNetwork.ItineraryStop station =
                    routeViewModel.getClusters().getValue().findStation(code);

            if (station != null && googleMap != null) {
                CameraUpdate update =
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(station.lat, station.lng), 16.0f);
                googleMap.animateCamera(update);
            }
        }
    }

    // add the segments on this route leg to the POI/station marker on the map
    public final void drawRouteLeg(final JSONObject leg,
                              final int legIndex,
                              final LatLngBounds.Builder cameraBoundsBuilder,
                              final boolean showLineNotStationsOnly) throws JSONException {
        // Builds the leg's ordered station list: start, then intermediate stops, then end. Every
        // found station is added to the camera bounds even when no line is drawn.
        ArrayList<String> stationCodes = new ArrayList<>();

        stationCodes.add(
                leg.getJSONObject("start").optString("code"));

        // most accurate stop list is to use intermediate stops plus
        JSONArray stops =
                leg.optJSONArray("intermediate_stops_plus");

        // intermediate_stops_plus is preferred, and intermediate_stops is used only when it is
        // missing or empty.
        if(stops == null || stops.length() == 0) {
            // fall back to the plain stop list
            stops =
                    leg.optJSONArray("intermediate_stops");
        }

        if(stops != null && stops.length() > 0) {
            for (int j = 0; j < stops.length(); ++j) {
                stationCodes.add(stops.optJSONObject(j).optString("code"));
            }
        }

        stationCodes.add(
                leg.getJSONObject("end").optString("code"));

        // positions of the stations on the route leg
        ArrayList<LatLng> routeLegStationRefList = new ArrayList<>();

        Log2.debug(TAG, "stations on leg [" + stationCodes + "]");

        // Codes are walked in pairs (k-1, k). The first pair adds both stations and later pairs
        // add only the 'to' station, so no point repeats. For example, [A, B, C] gives A, B at k=1
        // and C at k=2. An unknown code is skipped, so [A, X, C] with X unknown draws A to C
        // directly.
        for(int k = 1; k < stationCodes.size(); ++k) {
            String toStationCode = stationCodes.get(k);
            String fromStationCode = stationCodes.get(k - 1);
            TransitNetwork.ItineraryStop toStationStruct = null;
            TransitNetwork.ItineraryStop fromStationStruct = null;

            if(routeViewModel.getClusters().getValue() != null) {
                toStationStruct = routeViewModel.getClusters().getValue().findStation(toStationCode);
                fromStationStruct = routeViewModel.getClusters().getValue().findStation(fromStationCode);
            }

            // force add the 'from' station to our list as the starting point for this leg of the route
            // but only for the first pair (otherwise it repeats the previous 'to' station)
            if(fromStationStruct != null && k == 1) {
                routeLegStationRefList.add(new LatLng(fromStationStruct.lat, fromStationStruct.lng));
                // ensure first station is within the bounds too
                includeStationInBounds(fromStationStruct, cameraBoundsBuilder);
            }

            if(toStationStruct != null) {
                // include all intermediate stops in this line drawing
                routeLegStationRefList.add(new LatLng(toStationStruct.lat, toStationStruct.lng));
                // ensure stops are within the bounds (important for zoom level)
                includeStationInBounds(toStationStruct, cameraBoundsBuilder);
            }
        }

        // do we need to draw the line between the stations?
        if(showLineNotStationsOnly) {
            JSONObject jService = leg.optJSONObject("service");

            TransitNetwork.Service thisLegService;

            // An embedded "service" object wins over a lookup. A leg with no service_code and mode
            // WALK is looked up under the "WALK" service.
            if(jService != null) {
                thisLegService = new TransitNetwork.Service(jService);
            } else {
                // first try to read the service code
                String serviceCode = leg.optString("service_code");
                // if there is no service code attached then it might be a walking segment,
                // so use the mode as the service code
                if(serviceCode.length() == 0 && leg.optString("mode").equals("WALK"))
                    serviceCode = leg.optString("mode");
                // use the discovered service code to lookup the services
                thisLegService = ((TransitNetwork)
                        routeViewModel.getClusters().getValue()).findService(serviceCode);

            }

            Log2.debug(TAG,"route service code is " + leg.optString("service_code"));
            Log2.debug(TAG,"route service is " + jService);

            drawRouteLegPolyline(legIndex, thisLegService, routeLegStationRefList);
        }
    }

    /**
     * Adds three markers: a pin at the POI, the POI marker itself, and a circle at its cluster
     * station. The network must be loaded and the POI's cluster code must exist in it, because
     * clusterStop is dereferenced.
     */
    public final void addRouteEndpoints(
            PointOfInterest poi,
            RoutePinType startType,
            RoutePinType endType)
    {
        String clusterCode = poi.getClusterCode();

        // 1. poi pin marker
        LatLng poiPinLatLng = new LatLng(Double.valueOf(poi.getLatitude()), Double.valueOf(poi.getLongitude()));
        addRoutePinMarker(poiPinLatLng, startType, clusterCode);

        // 2. poi circle marker
        TransitNetwork.ItineraryStop clusterStop =
                routeViewModel.getClusters().getValue().findStation(clusterCode);

        // The POI marker goes through addStationMarker, so it is not drawn while the map or the
        // marker factory is missing.
        Pair markerData =
                markerFactory.createRouteMarker(poiPinLatLng, poi.getKind(), poi.getId(), clusterStop.code, true, true, this);

        addStationMarker((MarkerOptions) markerData.first, (JSONObject) markerData.second);

        // 3. start station/end station marker
        LatLng clusterLatLng = new LatLng(clusterStop.lat, clusterStop.lng);
        addRouteCircleMarker(clusterLatLng, endType, clusterCode);
    }

    /**
     * A null POI is a no-op. The walk line is tagged as leg 0, so highlightLeg treats it as part
     * of the first leg.
     */
    public final void drawWalkLeg(@Nullable PointOfInterest poi) {
        if(poi == null)
            return;

        if(poi.getGeometry() != null && poi.getGeometry().length() > 0) {
            // draw POI to cluster
            Log2.debug(TAG, "drawPolylineFromEncoding draw poi walk draw poly");
            // No bounds builder is passed, so the walk geometry does not widen the camera bounds.
            drawServicePolyline(null,
                    0,
                    routeViewModel.getClusters().getValue().findService("WALK"),
                    poi.getGeometry());
        } else {
            // straight line from the POI to its cluster
            ArrayList<LatLng> responseLegStationRefList = new ArrayList<>();
            responseLegStationRefList.add(new LatLng(
                    Double.valueOf(poi.getLatitude()),
                    Double.valueOf(poi.getLongitude())));

            TransitNetwork.ItineraryStop poiClusterStop =
                    routeViewModel.getClusters().getValue().findStation(poi.getClusterCode());

            responseLegStationRefList.add(new LatLng(
                    poiClusterStop.lat, poiClusterStop.lng
            ));

            // Without an encoded geometry, a straight two-point line is drawn from the POI to its
            // cluster station.
            drawRouteLegPolyline(0,
                    routeViewModel.getClusters().getValue().findService("WALK"),
                    responseLegStationRefList);
        }
    }

    // use a pre-existing walking segment encoding to draw a polyline
    public final void drawServicePolyline(
            @Nullable LatLngBounds.Builder cameraBoundsBuilder,
            int legIndex,
            TransitNetwork.Service thisLegService,
            String encoding)
    {
        // Draws one leg from an encoded polyline. It does nothing until the network is loaded, and
        // the bounds builder may be null.
        if(this.routeViewModel.getClusters().getValue() == null)
            return;

        Log2.debug(TAG, "draw polyline with service code " + thisLegService.serviceCode);

        // draw line using a colour which is correct for the service
        String colourString = thisLegService.json.optString("line_background_color", "");

        // Dark services are drawn in black and dotted. Other services need a line_background_color
        // that Color.parseColor accepts, such as "#RRGGBB"; the empty default would throw.
        if(thisLegService.isDark())
            colourString = "#000000";

        // get polyline color
        int colourInt = Color.parseColor(colourString);

        List<LatLng> latLngs = PolylineUtils.decode(encoding);

        PolylineOptions polylineOptions = new PolylineOptions();

        // add all LatLng objects to show the marker line on the google map
        // bump the line width slightly
        polylineOptions.geodesic(true);
        polylineOptions.color(colourInt);
        polylineOptions.zIndex(2.0f);
        // Width is fixed when the line is created: 26 px in the NEAR band and 20 px otherwise.
        if(zoomBand == ZoomBand.NEAR)
            polylineOptions.width(26.0f);
        else
            polylineOptions.width(20.0f);

        // add this route leg to the bounds for the whole route
        for(LatLng latLng : latLngs) {
            polylineOptions.add(latLng);

            if(cameraBoundsBuilder != null)
                cameraBoundsBuilder.include(latLng);
        }

        polylineOptions.jointType(JointType.ROUND);

        // Lines use z-index 2, and route pins and circles use z-index 4, so markers always sit
        // above lines.
        Polyline addedPolyline = googleMap.addPolyline(polylineOptions);

        // set dot and dash pattern for walking lines
        if("WALK".equals(thisLegService.serviceCode) || thisLegService.isDark()) {
            List<PatternItem> pattern = Arrays.asList(new Dot(), new Gap(4));
            addedPolyline.setPattern(pattern);
        }

        // store in list of polylines so we can hide them once we've built a route polyline
        JSONObject jPolylineMarkerData = new JSONObject();
        try {
            // polyline encoded string
            jPolylineMarkerData.put("id", encoding);
            jPolylineMarkerData.put("encoding", encoding);
            // tag for the polyline
            jPolylineMarkerData.put("route", true);
            // leg number
            jPolylineMarkerData.put("routeleg", legIndex);
            // service colour code
            jPolylineMarkerData.put("servicecolour", colourString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addedPolyline.setTag(jPolylineMarkerData);

        polylines.add(addedPolyline);
    }

    /**
     * Same styling as drawServicePolyline, but the points are station positions, so the line runs
     * straight from station to station. The id takes the form "route_leg_N".
     */
    public final void drawRouteLegPolyline(int legIndex, TransitNetwork.Service thisLegService, ArrayList<LatLng> responseLegStationRefList) {
        Log2.debug(TAG,"service is " + thisLegService);

        PolylineOptions polylineOptions = new PolylineOptions();
        // route leg specific overrides for the colour/dots and dashes
        String colourString = thisLegService.json.optString("line_background_color","");

        if(thisLegService.isDark())
            colourString = "#000000";

        // geodesic curve
        polylineOptions.geodesic(true);
        // get polyline color
        int colourInt = Color.parseColor(colourString);
        polylineOptions.color(colourInt);
        if(zoomBand == ZoomBand.NEAR)
            polylineOptions.width(26.0f);
        else
            polylineOptions.width(20.0f);
        // force this polyline to be on top of the google maps rendering cake
        polylineOptions.zIndex(2.0f);
        polylineOptions.jointType(JointType.ROUND);
        // apply points of the route (station locations)
        polylineOptions.addAll(responseLegStationRefList);

        // route leg data object
        JSONObject jPolylineMarkerData = new JSONObject();
        // tag the marker as a route polyline for further behaviours to be used
        try {
            // origin id
            jPolylineMarkerData.put("id", "route_leg_" + legIndex);
            // tag for the polyline
            jPolylineMarkerData.put("route", true);
            // leg number
            jPolylineMarkerData.put("routeleg", legIndex);
            // service colour code
            jPolylineMarkerData.put("servicecolour", colourString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Polyline addedPolyline = googleMap.addPolyline(polylineOptions);
        // Walking and dark legs get a dotted pattern of dots with 4 px gaps.
        if("WALK".equals(thisLegService.serviceCode) || thisLegService.isDark()) {
            List<PatternItem> pattern = Arrays.asList(new Dot(), new Gap(4));
            addedPolyline.setPattern(pattern);
        }
        addedPolyline.setTag(jPolylineMarkerData);

        polylines.add(addedPolyline);
    }

    public final void refreshRouteCards() {
        // refresh the route button dialogs
        MapButtonHelper.updateSwitch(getResources(), (MapStateViewModel) this.mapViewModel, this.mapSwitchButton, this.getHereCard);
    }

    /**
     * Pin icons use the default marker anchor. The circle version below is centred on its point
     * with anchor (0.5, 0.5).
     */
    public final void addRoutePinMarker(LatLng point, RoutePinType type, String cluster) {
        int pinDrawable = R.drawable.icon_pin_start;

        switch(type) {
            case START_WALK_TO:
                pinDrawable = R.drawable.icon_pin_start_walkto;
                break;

            case END_WALK_FROM:
                pinDrawable = R.drawable.icon_pin_end_walkfrom;
                break;

            case END:
                pinDrawable = R.drawable.icon_pin_end;
                break;

            case CHANGE:
                pinDrawable = R.drawable.icon_pin_change;
                break;

            case CHANGE_WALK_FROM:
                pinDrawable = R.drawable.icon_pin_change_walkfrom;
                break;

            case CHANGE_WALK_TO:
                pinDrawable = R.drawable.icon_pin_change_walkto;
                break;
        }

        JSONObject jPinMarkerData = new JSONObject();

        try {
            jPinMarkerData.put("id", "ROUTE");
            jPinMarkerData.put("drawable", pinDrawable);
            // The cluster is stored only when non-empty. A tap on a pin without it reads an empty
            // cluster in onMarkerClick and deselects nothing.
            if(cluster != null && cluster.length() > 0)
                jPinMarkerData.put("cluster", cluster);
            jPinMarkerData.put("type", "ROUTE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // requireNonNull throws if the fragment has detached while the route is being drawn.
        com.google.android.gms.maps.model.Marker mapMarker =
                googleMap.addMarker(new MarkerOptions().
                        position(point).
                        zIndex(4.0f).
                        icon(
                                markerFactory.getDrawableIcon(
                                        Objects.requireNonNull(getActivity()),
                                        pinDrawable)));

        mapMarker.setTag(jPinMarkerData);

        markers.add(mapMarker);
    }

    /**
     * Circle marker for a route station. It uses the same tag as addRoutePinMarker, so taps on it
     * are handled as ROUTE taps.
     */
    public final void addRouteCircleMarker(LatLng point, RoutePinType type, String cluster)  {
        int pinDrawable = R.drawable.icon_circle_start;
        switch(type) {
            case START_WALK_TO:
                pinDrawable = R.drawable.icon_circle_start_walkto;
                break;

            case END_WALK_FROM:
                pinDrawable = R.drawable.icon_circle_end_walkfrom;
                break;

            case END:
                pinDrawable = R.drawable.icon_circle_end;
                break;

            case CHANGE:
                pinDrawable = R.drawable.icon_circle_change;
                break;

            case CHANGE_WALK_FROM:
                pinDrawable = R.drawable.icon_circle_change_walkfrom;
                break;

            case CHANGE_WALK_TO:
                pinDrawable = R.drawable.icon_circle_change_walkto;
                break;
        }

        // draw a station pin for POI to POI
        com.google.android.gms.maps.model.Marker mapMarker =
            googleMap.addMarker(new MarkerOptions().
                position(point).
                zIndex(4.0f).
                anchor(0.5f, 0.5f).
                icon(
                    markerFactory.getDrawableIcon(
                        Objects.requireNonNull(getActivity()),
                        pinDrawable)));

        JSONObject jPinMarkerData = new JSONObject();

        try {
            jPinMarkerData.put("id", "ROUTE");
            jPinMarkerData.put("drawable", pinDrawable);
            if(cluster != null && cluster.length() > 0)
                jPinMarkerData.put("cluster", cluster);
            jPinMarkerData.put("type", "ROUTE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mapMarker.setTag(jPinMarkerData);

        markers.add(mapMarker);
    }

    /**
     * Does nothing before the map is ready or the factory exists. The actual drawing and list
     * insertion are left to MarkerFactory, which is given the current zoom band.
     */
    public final void addStationMarker(MarkerOptions markerOption, JSONObject jsonMarker) {
        if(this.markerFactory == null || this.googleMap == null)
            return;

        if(this.markers != null && markerFactory != null) {
            markerFactory.addToMap(googleMap,
                zoomBand,
                this.markers,
                markerOption,
                jsonMarker);
        }
    }

    /**
     * Centre is the plain average of both ends of every edge, so a station on several edges counts
     * several times. For example, edges A-B and B-C average A, B, B and C.
     */
    public final LatLng getNetworkCenter() {
        ArrayList<LatLng> allMarkers = new ArrayList<>();

        if(routeViewModel.getClusters().getValue() != null) {
            TransitNetwork.ItineraryStop[] stops = routeViewModel.getClusters().getValue().stops;

            for (TransitNetwork.LegIndexPair edge : routeViewModel.getClusters().getValue().edges) {
                double startLat = stops[edge.start].lat;
                double startLng = stops[edge.start].lng;
                double endLat = stops[edge.end].lat;
                double endLng = stops[edge.end].lng;

                LatLng start = new LatLng(startLat, startLng);
                LatLng end = new LatLng(endLat, endLng);

                allMarkers.add(start);
                allMarkers.add(end);
            }
        }

        // average all the LatLngs
        int count = 0;
        double sumLat = 0.0;
        double sumLng = 0.0;

        for(LatLng marker : allMarkers) {
            ++count;
            sumLat += marker.latitude;
            sumLng += marker.longitude;
        }

        // With no network or no edges, count is 0 and both values are NaN. Callers must check the
        // network first, as onMapReady does.
        double centerLat = sumLat / count;
        double centerLng = sumLng / count;

        return new LatLng(centerLat, centerLng);
    }

    public final boolean deselectCluster(String stationCode) {
        return this.deselectClusterIfPoi(stationCode, null);
    }

    /**
     * Clears an endpoint whose cluster is stationCode and returns true if anything was cleared.
     * With onlyIfAttachedPoi null, a matching side is cleared. When from and to share the cluster,
     * the side that carries a POI is kept. With a POI id, only the side whose POI has that id is
     * cleared.
     */
    public final boolean deselectClusterIfPoi(String stationCode, String onlyIfAttachedPoi) {
        boolean clearFrom = false;
        boolean clearTo = false;

        if(stationCode == null) {
            Log2.debug(TAG,"deselectCluster null cluster");
            return false;
        }

        // tapping again to  is a deselect rather than re-select
        if(stationCode.equals(routeViewModel.getToName())) {
            if(onlyIfAttachedPoi == null) {
                Log2.debug(TAG,"deselectCluster to !onlyIfAttachedPoi");

                // Same cluster on both ends: the plain-station side is the one a station tap
                // removes.
                if(routeViewModel.getToName().equals(routeViewModel.getFromName())) {
                    if(routeViewModel.getSelection().getValue().to.poi != null) {
                        clearTo = false;
                    } else {
                        Log2.debug(TAG,"deselectCluster to where ids match but from has no POI");
                        clearTo = true;
                    }
                } else {
                    clearTo = true;
                }
            }

            // getSelection's value must be non-null with a non-null 'to', because getToName
            // matched above.
            PointOfInterest poi = routeViewModel.getSelection().getValue().to.poi;

            // does the current 'TO' selection have a POI
            // the station must match and the poi id must match AND
            // the provided POI id must match to be cleared
            if(onlyIfAttachedPoi != null && poi != null && onlyIfAttachedPoi.equals(poi.getId())) {
                Log2.debug(TAG,"deselectCluster to onlyIfAttachedPoi && poi");
                clearTo = true;
            }
        }

        // 'from' is examined only when 'to' was not cleared, so a non-empty code clears at most
        // one endpoint per call.
        if(!clearTo && stationCode.equals(routeViewModel.getFromName())) {
            if(onlyIfAttachedPoi == null) {
                Log2.debug(TAG,"deselectCluster from !onlyIfAttachedPoi");

                if(routeViewModel.getFromName().equals(routeViewModel.getToName())) {
                    if(routeViewModel.getSelection().getValue().from.poi != null) {
                        clearFrom = false;
                    } else {
                        Log2.debug(TAG,"deselectCluster from  where ids match but from has no POI");
                        clearFrom = true;
                    }
                } else {
                    clearFrom = true;
                }
            }

            PointOfInterest poi = routeViewModel.getSelection().getValue().from.poi;

            if(onlyIfAttachedPoi != null && poi != null && onlyIfAttachedPoi.equals(poi.getId())) {
                Log2.debug(TAG,"deselectCluster from onlyIfAttachedPoi && poi");
                clearFrom = true;
            }
        }

        // no cluster code given, so match on the POI ids only
        if(stationCode.equals("")) {
            // An empty code matches by POI id alone, and both endpoints can be cleared in the same
            // call.
            Log2.debug(TAG,"deselectCluster unknown cluster, check POIs");

            if(routeViewModel.getToName() != null) {
                PointOfInterest poiTo = routeViewModel.getSelection().getValue().to.poi;

                if(onlyIfAttachedPoi != null && poiTo != null && onlyIfAttachedPoi.equals(poiTo.getId())) {
                    Log2.debug(TAG,"deselectCluster unknown cluster, but POI to matches");
                    clearTo = true;
                }
            }

            if(routeViewModel.getFromName() != null) {
                PointOfInterest poiFrom = routeViewModel.getSelection().getValue().from.poi;

                if(onlyIfAttachedPoi != null && poiFrom != null && onlyIfAttachedPoi.equals(poiFrom.getId())) {
                    Log2.debug(TAG,"deselectCluster unknown cluster, but POI from matches");
                    clearFrom = true;
                }
            }
        }

        // create a replacement selection
        if(clearTo) {
            // Each cleared side is applied as its own setValue, so observers may see two updates
            // when both sides go.
            Log2.debug(TAG,"deselectCluster removing TO");

            RouteViewModel.RouteEndpoints selection = routeViewModel.copySelection();
            // with the to selection cleared
            selection.to = null;

            // update the object we set
            routeViewModel.getSelection().setValue(selection);
        }

        if(clearFrom) {
            Log2.debug(TAG,"deselectCluster removing FROM");

            RouteViewModel.RouteEndpoints selection = routeViewModel.copySelection();
            // with the from selection cleared
            selection.from = null;

            // update the object we set
            routeViewModel.getSelection().setValue(selection);
        }
        return clearFrom || clearTo;
    }

    // include this station in the provided bounds and show its markers
    public final void includeStationInBounds(TransitNetwork.ItineraryStop stop, LatLngBounds.Builder cameraBoundsBuilder) {
        // add this station to our camera bounds (zoom level)
        LatLng latlng = new LatLng(stop.lat, stop.lng);
        // Marker matching uses exact LatLng equality. It finds only markers whose position came
        // from the same stop coordinates. Station markers return to NORMAL, undoing the FADED
        // state set by showRoute, and other marker types are made fully opaque.
        cameraBoundsBuilder.include(latlng);

        // iterate markers on the list and ensure the station is visible
        for(Marker mapMarker: this.markers) {
            // if the map marker is for this stop
            if(mapMarker.getPosition().equals(latlng)) {
                // get the JSON object for the marker
                JSONObject jMarker = getMarkerJson(mapMarker);
                // if the marker is a station
                if(jMarker.optString("type").equals("STATION")) {
                    // reset the marker's selected state to normal
                    try {
                        // getMarkerJson returns the tag object itself, so this put already changes
                        // the tag. setTag re-attaches the same object.
                        jMarker.put("selectedstate", MarkerStyle.NORMAL.code);
                        mapMarker.setTag(jMarker);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(getContext() != null)
                        mapMarker.setIcon(
                            markerFactory.createStationIcon(
                                getContext(),
                                jMarker.optBoolean("interchange", false),
                                MarkerStyle.fromSelectedState(jMarker.optInt("selectedstate")),
                                this));
                } else {
                    // all other marker types are shown at full opacity
                    mapMarker.setAlpha(1.0f);
                }
            }
        }
    }

    // a POI to POI route inside one cluster that mentions the cluster only twice doesn't use it,
    // so style the cluster's marker down
    public final void fadeUnusedRouteCluster(JSONObject routeJson) throws JSONException {
        // Only runs for online routes whose from and to clusters are equal.
        Log2.debug(TAG, "routeJson check [" + routeJson.optString("fromcluster") + "] vs [" + routeJson.optString("tocluster") + "]");

        if(routeJson.optString("fromcluster").equals(routeJson.optString("tocluster")) && routeJson.optBoolean("online", false)) {
            Log2.debug(TAG, "routeJson route is POI to POI across same cluster and online");

            // count how often the cluster code appears in the route
            Matcher matcher = Pattern.compile(routeJson.optString("fromcluster")).matcher(routeJson.toString());
            // Occurrences are counted as raw substring matches over the serialised route JSON. The
            // cluster code is compiled as a regular expression, and a code contained in a longer
            // code also matches.
            int matches = 0;
            while(matcher.find()) {
                matches++;
            }

            // The fromcluster and tocluster fields alone account for 2 matches. Exactly 2 means no
            // leg mentions the cluster, so its markers are dimmed to alpha 0.3 and shown
            // unselected.
            if(matches == 2) {
                Log2.debug(TAG, "routeJson route is POI to POI across same cluster and skips the cluster");

                for(Marker marker : markers) {
                    if(marker != null) {
                        JSONObject jMarker = (JSONObject) marker.getTag();

                        if(jMarker != null && jMarker.optString("id").equals(routeJson.optString("fromcluster"))) {
                            Log2.debug(TAG, "routeJson id matches cluster");

                            boolean interchange = jMarker.optBoolean("interchange", false);
                            String type = jMarker.optString("type");

                            Log2.debug(TAG, "routeJson route update a from or to cluster to unselected because it isn't used");

                            if(type.equals("STATION")) {
                                Log2.debug(TAG, "routeJson route update the station marker to look unselected");
                                marker.setIcon(markerFactory.createColouredStationIcon(getContext(), interchange, MarkerStyle.NORMAL,
                                        jMarker.optString("highlight_colour"), this));
                            } else if(type.equals("TITLE")) {
                                Log2.debug(TAG, "routeJson route update the title marker to look unselected");
                                String titleText = jMarker.optString("title_text");
                                marker.setIcon(markerFactory.createTitleIcon(titleText, false, this));
                            }

                            jMarker.put("selectedstate", MarkerStyle.NORMAL.code);
                            marker.setTag(jMarker);
                            marker.setAlpha(0.3f);
                        }
                    }
                }
            }
        }
    }

    // use our own route data to draw the lines on the google maps
    public final void showRoute(JourneyResult route) {
        // Null or invalid routes are ignored and leave the current drawing in place.
        if(route == null)
            return;

        Log2.debug(TAG, "showRoute");

        if(!route.isValid()) {
            Log2.debug(TAG, "showRoute invalid route");
            return;
        }

        // update the go button
        MapButtonHelper.updateButtons(getResources(), mapViewModel, routeViewModel, goCard, getHereCard);

        Log2.debug(TAG, "preRouteCleanup");
        // collect POI, route and route title markers for removal and fade the station markers

        ArrayList<Marker> toRemove = new ArrayList<>();

        // Markers that are ROUTE, POI or route-specific titles are removed. Station markers are
        // faded, and every other marker is handed to MarkerCleanupTask.
        for (Marker marker : markers) {
            JSONObject jMarker = getMarkerJson(marker);

            // poi or route from/to marker
            // or title - we need to clear these titles too now
            if (jMarker.optString("type").equals("ROUTE") ||
                    jMarker.optString("type").equals("POI") ||
                    jMarker.optBoolean("routespecifictitle", false) == true) {
                toRemove.add(marker);
            } else if (jMarker.optString("type").equals("STATION")) {
                try {
                    // set the marker's selected state to faded
                    jMarker.put("selectedstate", MarkerStyle.FADED.code);

                    // Marker calls must run on the main thread, so they are posted to the handler
                    // created in onCreateView. The tag object was already changed by the put
                    // above.
                    handler.post(() -> marker.setTag(jMarker));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(getContext() != null) {
                    handler.post(new MarkerIconTask(this, marker, jMarker));
                }
            } else {
                handler.post(new MarkerCleanupTask(marker));
            }
        }

        // remove the collected markers
        for(Marker marker: toRemove) {
            Log2.debug(TAG, "preRouteCleanup removeMarker [" +
                    getMarkerJson(marker).toString() + "]");

            // The marker leaves the list now but is removed from the map only when the posted task
            // runs.
            markers.remove(marker);

            handler.post(() -> marker.remove());
        }

        // Posted after all the per-marker tasks, so it runs after them in the handler's queue.
        handler.post(new PreRouteCleanupTask(this));

        // The route is drawn on a fresh single-thread executor. shutdown() lets that thread end
        // once the task finishes without cancelling it.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // draw the route in the background
        executor.execute(new RouteDrawTask(this, route));
        executor.shutdown();
    }

    public final void showAllNetworkRoutes() {
        // If the map is not ready yet, it is requested again. onMapReady calls back here once
        // clusters exist.
        if(googleMap == null) {
            mapView.getMapAsync(this);
            return;
        }

        // Remove all the markers and lines
        // if the map markers exist from the previous view, remove them
        for (Marker marker : markers) {
            // Everything is removed synchronously, so this must run on the main thread.
            marker.remove();
        }
        markers.clear();

        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();

        Log2.debug(TAG, "showAllNetworkRoutes");

        // Drawing starts only with a loaded network and an attached context. Otherwise the map is
        // left empty.
        if(routeViewModel.getClusters().getValue() != null && this.getContext() != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(new NetworkRoutesTask(this));
            executor.shutdown();
        }
    }

    public final void highlightLeg(int legIndex) {
        // update google map with a leg highlight
        Log2.debug(TAG, "geo highlightLegOnRoute index = " + legIndex);

        // -1 resets every route line to full colour. Any other index dims the other legs and fits
        // the camera to that leg.
        if(routeViewModel.getRouteLive().getValue() == null)
            return;

        for (Polyline polyline : polylines) {
            JSONObject jPolylineObject = getPolylineJson(polyline);

            // Only polylines tagged "route" change colour; network lines are untouched.
            if (jPolylineObject.optBoolean("route", false) == true) {
                if(legIndex != -1) {
                    int thisLegIndex = jPolylineObject.optInt("routeleg", -1);

                    // Other legs get alpha 100 of 255, about 39% opacity. The chosen leg gets 255.
                    // The base colour always comes from "servicecolour", so repeated calls never
                    // compound the dimming.
                    if(thisLegIndex != legIndex)
                        // darker (non highlighted) version of the service colour
                        polyline.setColor(
                                ColorUtils.setAlphaComponent(
                                        Color.parseColor(jPolylineObject.optString("servicecolour")),
                                        100));
                    else
                        // brighter (highlighted) version of the service colour
                        polyline.setColor(
                                ColorUtils.setAlphaComponent(
                                        Color.parseColor(jPolylineObject.optString("servicecolour")),
                                        255));
                } else
                    // reset all segments to the normal colour when coming back from a leg-specific map view
                    polyline.setColor(
                            ColorUtils.setAlphaComponent(
                                    Color.parseColor(jPolylineObject.optString("servicecolour")),
                                    255));
            }
        }

        if(legIndex < 0)
            // default route with all legs at full colour (legIndex == -1)
            return;

        LatLngBounds.Builder cameraBoundsBuilder = null;

        try {
            // create a new bound object
            cameraBoundsBuilder = new LatLngBounds.Builder();

            // An index past the end of leg_list throws JSONException. It is caught below, so the
            // colours change but the camera stays put.
            JSONObject jLeg = routeViewModel.getRouteLive().getValue().json.
                    getJSONObject("journey").
                    getJSONArray("leg_list").
                    getJSONObject(legIndex);

            // the route leg has a polyline, use it for the bounds
            if (jLeg.has("geometry") && Objects.requireNonNull(jLeg.optJSONObject("geometry")).has("coords")) {
                Log2.debug(TAG, "geo highlightLegOnRoute route leg has polyline, show this");

                List<LatLng> decodedPolyline =
                    PolylineUtils.decode(Objects.requireNonNull(jLeg.optJSONObject("geometry")).
                        optString("coords"));

                for(LatLng polylinePoint: decodedPolyline) {
                    cameraBoundsBuilder.include(polylinePoint);
                }

            } else {
                Log2.debug(TAG, "geo highlightLegOnRoute route leg has no polyline, show our own");
                Log2.debug(TAG, "geo highlightLegOnRoute leg json [" + jLeg.toString() + "]");

                // no polyline is sent with the route leg, so use the station positions
                ArrayList<String> stationCodes = new ArrayList<>();
                // start code

                stationCodes.add(
                    jLeg.getJSONObject("start").optString("code"));

                // intermediate codes
                JSONArray stops = jLeg.optJSONArray("intermediate_stops");

                // Only intermediate_stops is read here, not intermediate_stops_plus as in
                // drawRouteLeg. The fitted bounds can therefore differ from the drawn line.
                if (stops != null && stops.length() > 0) {
                    for (int j = 0; j < stops.length(); ++j) {
                        stationCodes.add(stops.optJSONObject(j).optString("code"));
                    }
                }

                // end codes
                stationCodes.add(
                    jLeg.getJSONObject("end").optString("code"));

                Log2.debug(TAG, "geo highlightLegOnRoute stations on leg size [" + stationCodes.size() + "]");

                for (int k = 0; k < stationCodes.size(); ++k) {
                    String stationCode = stationCodes.get(k);

                    if (routeViewModel.getClusters().getValue() != null) {
                        TransitNetwork.ItineraryStop station = routeViewModel.getClusters().getValue().findStation(stationCode);

                        LatLng latlng = new LatLng(station.lat, station.lng);
                        Log2.debug(TAG, "geo highlightLegOnRoute include [" + latlng.latitude + "," + latlng.longitude + "] in camera bounds");
                        cameraBoundsBuilder.include(latlng);
                    }
                }

            }

            // build() throws when nothing was included, such as an empty decoded geometry. That is
            // caught below as well.
            LatLngBounds legBounds = cameraBoundsBuilder.build();

            Log2.debug(TAG, "geo highlightLegOnRoute bounds sw[" + legBounds.southwest + "] ne[" + legBounds.northeast + "]");

            // pan map to show the entire route leg
            if (getActivity() != null && getActivity().getWindowManager() != null) {
                Log2.debug(TAG, "geo highlightLegOnRoute move camera");

                // animate camera to the leg bounds on google map
                CameraUpdate centerCamera = CameraUpdateFactory.newLatLngBounds(legBounds, 80);
                // The bounds are padded by 80 px. newLatLngBounds throws if the map has not been
                // laid out, and the catch only logs it.
                googleMap.animateCamera(centerCamera);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Commands are ignored while there is no route, including the camera moves. Precedence runs
     * action, then leg, then lat/lng, then cluster, and only the first matching key is used.
     */
    public final void handleGeoCommand(JSONObject command) {
        Log2.debug(TAG, "geo highlightRouteLeg [" + command + "]");

        if(routeViewModel.getRouteLive().getValue() == null) {
            Log2.debug(TAG, "geo highlightRouteLeg no route");
            return;
        }

        if(command.has("action")) {
            Log2.debug(TAG, "geo action received");

            if("back".equalsIgnoreCase(command.optString("action"))) {
                Log2.debug(TAG, "geo highlightRouteLeg action back received");
                highlightLeg(-1);
            }
        } else if(command.has("geo_map_show_leg") && command.optBoolean("geo_map_show_leg")) {
            // highlight a specific leg of the route
            int index = command.optInt("geo_map_leg");

            // optInt gives 0 when geo_map_leg is missing, so the first leg is highlighted.
            Log2.debug(TAG, "geo highlightRouteLeg show leg index received " + index);

            highlightLeg(index);
        } else if(command.has("geo_map_latitude") && command.has("geo_map_longitude")) {
            // move the camera to a specific location
            Log2.debug(TAG,"geo highlightRouteLeg locate latlng received ");

            String latStr = command.optString("geo_map_latitude");
            String lonStr = command.optString("geo_map_longitude");

            if(latStr != null && lonStr != null) {
                try {
                    // optString returns numbers in their text form, so numeric and string
                    // coordinates both parse. A value that does not parse is caught and the camera
                    // stays put.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.valueOf(latStr), Double.valueOf(lonStr)),
                        16.0f);

                    googleMap.animateCamera(update);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if(command.has("geo_map_cluster")) {
            // move the camera to a station
            String stationCode = command.optString("geo_map_cluster");
            Log2.debug(TAG,"geo highlightRouteLeg locate station received " + stationCode);

            // look up the latlng for this station
            moveCameraToStation(stationCode);
        }
    }

    /**
     * Returns the tag object itself, not a copy, so puts on the result change the marker's tag. It
     * never returns null; an untagged marker gives an empty object.
     */
    public JSONObject getMarkerJson(Marker marker) {
        JSONObject jMarker = new JSONObject();

        if(marker.getTag() instanceof JSONObject) {
            jMarker = (JSONObject)marker.getTag();
        }

        return jMarker;
    }

    /**
     * Same rule as getMarkerJson: it returns the tag itself, or an empty object for an untagged
     * polyline.
     */
    public JSONObject getPolylineJson(Polyline polyline) {
        JSONObject jPolyline = new JSONObject();

        if(polyline.getTag() instanceof JSONObject) {
            jPolyline = (JSONObject) polyline.getTag();
        }

        return jPolyline;
    }

    /**
     * code is the integer stored under "selectedstate" in marker tags.
     */
    public enum MarkerStyle {
        SELECTED(1),
        NORMAL(2),
        FADED(3);

        public int code;

        private MarkerStyle(int code) {
            this.code = code;
        }

        /**
         * Any unknown code, including the 0 that optInt returns for a missing key, maps to NORMAL.
         */
        public static MarkerStyle fromSelectedState(int selectedState) {
            switch(selectedState) {
                case 1:
                    return MarkerStyle.SELECTED;

                case 2:
                    return MarkerStyle.NORMAL;

                case 3:
                    return MarkerStyle.FADED;
            }

            Log2.warn(TAG, "sending NORMAL back for selected state, issue reading state");

            return MarkerStyle.NORMAL;
        }
    }
}
