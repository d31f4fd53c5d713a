/*
 * Shows the card for one selected station inside a bottom sheet: its name, an optional "nearest
 * to" place line, line chips grouped by mode, an add-shortcut button, a departures list and a
 * small map. onCreateView gets view models shared across the activity plus a DepartureViewModel
 * owned by this fragment, binds the views, hides the content panels and then calls
 * updateSelectedStation. updateSelectedStation reads the current from/to choice in RouteViewModel,
 * stores the matching stop and place in selectionViewModel, fills the views and requests the map,
 * and onMapReady draws on it. The height methods add up measured view heights and publish peek
 * values to MapStateViewModel, so nothing is published until the views have been laid out.
 */
package app.departures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.metrics.Trace;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.station.NestedMapView;
import com.melvovio.torontosubway.R;
import com.melvovio.view.BottomSheetBehaviour;

import util.StringUtils;
import common.geo.PolylineUtils;
import app.perf.PerfTracer;
import app.DeviceUtils;
import app.shortcuts.ShortcutStore;
import app.main.BottomSheetHolder;
import app.util.Log2;
import app.model.OfflineGroupingFactory;
import app.model.StationRef;
import app.core.components.AppComponents;
import app.network.TransitNetwork;

import app.route.MapStateViewModel;
import app.route.RouteViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) delivers the map to onMapReady
 * once updateSelectedStation has shown the map panel.
 */
public class StationFragment extends Fragment implements OnMapReadyCallback {
    public static final String        TAG = StationFragment.class.getSimpleName();
    /**
     * Shared with the activity; holds the sheet state, slide offset, maximum panel height, peek
     * height and ratio, and the active-fragment name that this card reads and writes.
     */
    public MapStateViewModel          stationViewModel;
    /**
     * Shared with the activity; supplies the loaded transit network through getClusters() and the
     * from/to station selection.
     */
    public RouteViewModel             routeViewModel;
    public View                       routeFadeView;
    /**
     * Scoped to this fragment; stop, poi and selection are written by updateSelectedStation and
     * read by the map, height and shortcut code.
     */
    public DepartureViewModel         selectionViewModel;
    public RecyclerView               departuresList;
    public ShimmerFrameLayout         shimmerContainer;
    public DepartureAdapter           departuresAdapter;
    public TextView                   stationNameView;
    public TextView                   nearestToView;
    public LinearLayout               nearestPoiLayout;
    public NestedMapView              mapView;
    public FlexboxLayout              linePanel;
    public LinearLayout               infoPanelLayout;
    public RelativeLayout             infoContent;
    public RelativeLayout             peekPanel;
    public LinearLayout               mapContentPanel;
    public TextView                   departuresHint;

    public RelativeLayout             errorLayout;
    public ImageView                  errorImage;
    public TextView                   errorTitle;
    public TextView                   errorMessageView;
    public RelativeLayout             tryAgainButton;
    public TextView                   tryAgainText;
    public ImageView                  tryAgainImage;

    public EmptyPlaceholder           emptyPlaceholder;
    public ClusterGroupBuilder        clusterGroupBuilder;
    public Button                     addShortcutButton;
    public ShortcutStore              shortcutStore;

    public long                       lastUpdateMillis = 0;
    /**
     * Cancelled in onDestroy so its thread does not outlive the fragment.
     */
    public Timer                      refreshTimer = new Timer();
    public RelativeLayout             refreshButton;
    public ImageView                  refreshImage;
    public TextView                   refreshHint;
    /**
     * Read from the activity window once in onCreateView.
     */
    public boolean                    isLightStatusBar = false;
    public int                        sheetState = BottomSheetBehavior.STATE_HIDDEN;

    /**
     * Kept as one instance so updateSelectedStation can remove it before adding it again, which
     * stops the same observer from being registered twice.
     */
    public Observer<TransitNetwork> routeObserver = new RouteDataObserver(this);


    /**
     * Sets the peek panel to the height of the collapsed card and publishes that height as a
     * fraction of the maximum panel height.
     */
    public final void updatePeekHeight() {
        if(getContext() == null)
            return;

        // Collapsed height is name + departures hint + info panel + one vertical margin + 12dp,
        // plus the place row when a place is set. At density 2 with heights 60, 40 and 200 px and
        // a 16 px margin this gives 60 + 40 + 200 + 16 + 24 = 340.
        int newPeekHeight = stationNameView.getHeight();
        newPeekHeight += departuresHint.getHeight();
        newPeekHeight += infoPanelLayout.getHeight();
        newPeekHeight += getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        newPeekHeight = (int) (newPeekHeight + DeviceUtils.dpToPx(4) + DeviceUtils.dpToPx(8));
        if(selectionViewModel.poi != null)
            newPeekHeight += nearestPoiLayout.getHeight();

        int maxPanelHeight = stationViewModel.getMaxPanelHeight().getValue();
        // A zero name height means the card has not been laid out yet, and a zero maximum means
        // the sheet size is unknown. In either case the sum would be wrong, so nothing is applied.
        if(maxPanelHeight > 0 && newPeekHeight > 0 && stationNameView.getHeight() > 0) {
            //set bottom panel's peek height in its layout params
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) peekPanel.getLayoutParams();
            layoutParams.height = newPeekHeight;
            peekPanel.setLayoutParams(layoutParams);

            // With a 340 px peek and a 1000 px maximum the ratio is 0.34.
            float newRatio = (float)newPeekHeight / (float)maxPanelHeight;
            // The ratio is not changed while the sheet is half expanded, so that state keeps the
            // ratio it already had.
            if(newRatio > 0 && stationViewModel.getStationCardState().getValue() != BottomSheetBehavior.STATE_HALF_EXPANDED)
                stationViewModel.getPeekRatio().setValue(newRatio);
        }
    }

    /**
     * Sets the info panel height from its children's measured heights, then recomputes the peek,
     * which includes the info panel height.
     */
    public final void updateInfoPanelHeight() {
        int infoPanelHeight = (int) DeviceUtils.dpToPx(24);
        // Until the button has been measured its height is 0, so 48dp is used instead. At density
        // 2 with a 120 px line panel: 48 + 96 + 120 = 264 px.
        infoPanelHeight += addShortcutButton.getHeight() == 0 ? (int)DeviceUtils.dpToPx(48) : addShortcutButton.getHeight();

        //add height of other content and padding
        infoPanelHeight += linePanel.getHeight();

        if(infoPanelHeight > 0 && stationNameView.getHeight() > 0) {
            //set the info panel's height in its layout params
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoPanelLayout.getLayoutParams();
            layoutParams.height = infoPanelHeight;
            infoPanelLayout.setLayoutParams(layoutParams);

            updatePeekHeight();
        }
    }

    /**
     * Called with the sheet's slide offset. Scales the station name and slides the info content
     * upward as the sheet opens.
     */
    public final void onPanelSlide(float slideOffset) {
        // No stop is selected, so the card has no content to animate.
        if(selectionViewModel.stop == null)
            return;


        // Offsets below 0 happen while the sheet moves toward hidden; only the 0..1 open range
        // drives the scaling.
        if(slideOffset >= 0 && slideOffset <= 1) {
            // Scale goes linearly from 0.8 when collapsed to 1.0 when fully open. An offset of 0.5
            // gives 0.9.
            float newScale = 0.2f * slideOffset + 0.8f;
            stationNameView.setScaleX(newScale);
            stationNameView.setScaleY(newScale);

            // The pivot sits on the reading-start edge (left, or right in RTL), so the name
            // shrinks toward where the text begins.
            stationNameView.setPivotX(0.0f);
            if(DeviceUtils.isRtl())
                stationNameView.setPivotX(stationNameView.getWidth());

            // The content is raised by the hint height times the offset. A 40 px hint at offset
            // 0.5 gives a top margin of -20 px.
            int decModifier = departuresHint.getHeight();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoContent.getLayoutParams();
            params.setMargins(0, (int)-(decModifier * slideOffset), 0, 0);
        }

        // The shortcut button and line panel are refreshed only when the sheet is not being
        // dragged, not on every drag frame.
        int sheetBehaviorState = stationViewModel.getStationCardState().getValue();
        if(sheetBehaviorState != BottomSheetBehavior.STATE_DRAGGING) {
            // we set our desired state for the line panel here
            if(slideOffset >= 0.75) {
                updateShortcutButton(true);
            } else {
                linePanel.setVisibility(View.VISIBLE);
                updateShortcutButton(false);
            }
        }
    }

    /**
     * Draws the drawable into a 60dp square ARGB bitmap and wraps it as a map marker icon. The
     * drawable is stretched to the square whatever its own aspect ratio.
     */
    public final BitmapDescriptor createMarkerIcon(Context context, int drawable) {
        Drawable d = ContextCompat.getDrawable(context, drawable);
        d.setBounds(0, 0, (int)DeviceUtils.dpToPx(60), (int)DeviceUtils.dpToPx(60));
        Bitmap b = Bitmap.createBitmap((int)DeviceUtils.dpToPx(60), (int)DeviceUtils.dpToPx(60), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        return BitmapDescriptorFactory.fromBitmap(b);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station, container, false);
        Log2.d(TAG, "onCreateView");

        // These three view models are tied to the activity, so this card shares their state with
        // the other screens in it.
        stationViewModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(MapStateViewModel.class);
        routeViewModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(RouteViewModel.class);
        shortcutStore = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(ShortcutStore.class);
        // Tied to this fragment, so each card instance keeps its own selected stop and departures.
        selectionViewModel = new ViewModelProvider(this).get(DepartureViewModel.class);

        emptyPlaceholder = new EmptyPlaceholder();
        clusterGroupBuilder = new ClusterGroupBuilder();

        isLightStatusBar = DeviceUtils.isLightStatusBar(getActivity().getWindow());

        stationNameView = (TextView) view.findViewById(R.id.selected_station_name);
        shimmerContainer = view.findViewById(R.id.departure_shimmer_view_container);
        infoPanelLayout = view.findViewById(R.id.station_panel_layout);
        departuresHint = view.findViewById(R.id.station_info_departures_hint);

        // Tapping the departures hint is handled by SheetExpandListener.
        departuresHint.setOnClickListener(new SheetExpandListener(this));

        refreshImage = view.findViewById(R.id.departure_refresh_button_image);
        refreshHint = view.findViewById(R.id.departure_refresh_button_hint);
        refreshButton = view.findViewById(R.id.departure_refresh_button);
        // Starts hidden.
        refreshButton.setVisibility(View.GONE);

        refreshButton.setOnClickListener(new RefreshClickListener(this));

        // Marks the shared station sheet as draggable while this card is shown.
        BottomSheetHolder holder = (BottomSheetHolder) AppComponents.bottomSheetHolder;
        ((BottomSheetBehaviour)holder.stationSheet).draggable = true;

        departuresAdapter = new DepartureAdapter(getContext(), routeViewModel, getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        departuresList = (RecyclerView)view.findViewById(R.id.departures_recycler_view);
        departuresList.setLayoutManager(layoutManager);
        departuresList.setAdapter(departuresAdapter);
        departuresList.setNestedScrollingEnabled(true);

        // Gives the last departure row extra bottom space; see BottomItemDecoration.
        DividerItemDecoration itemDecoration = new BottomItemDecoration(departuresList.getContext(), layoutManager.getOrientation());

        itemDecoration.setDrawable(getContext().getDrawable(R.drawable.hidden_divider));
        departuresList.addItemDecoration(itemDecoration);

        routeFadeView = (View) view.findViewById(R.id.route_schematic_fade);
        nearestPoiLayout = (LinearLayout) view.findViewById(R.id.nearest_poi_layout);
        TextView nearestPoiImage = (TextView) view.findViewById(R.id.station_nearest_poi_image);
        nearestToView = (TextView) view.findViewById(R.id.selected_station_nearest_to);

        linePanel = view.findViewById(R.id.station_line_panel);
        infoContent = view.findViewById(R.id.station_info_content);
        peekPanel = view.findViewById(R.id.station_peek_panel);

        mapContentPanel = view.findViewById(R.id.station_info_map_content_panel);

        mapView = view.findViewById(R.id.street_map_view);
        // MapView needs the host lifecycle passed to it. onCreate here is matched by
        // mapView.onResume, onPause and onDestroy further down.
        mapView.onCreate(savedInstanceState);

        // Each sheet slide offset change is handed to SlideOffsetObserver.
        stationViewModel.getSlideOffset().observe(getViewLifecycleOwner(), new SlideOffsetObserver(this));

        // Every content panel starts hidden. updateSelectedStation shows the map panel once a stop
        // is found, and onMapReady does nothing unless that panel is visible.
        shimmerContainer.setVisibility(View.GONE);
        departuresList.setVisibility(View.GONE);
        routeFadeView.setVisibility(View.GONE);
        departuresHint.setVisibility(View.GONE);
        mapContentPanel.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.departure_error_layout);
        errorImage = view.findViewById(R.id.departure_error_image);
        errorTitle = view.findViewById(R.id.departure_error_title);
        errorMessageView = view.findViewById(R.id.departure_error_message);
        tryAgainButton = view.findViewById(R.id.departures_try_again_button);
        tryAgainText = view.findViewById(R.id.departures_try_again_text);
        tryAgainImage = view.findViewById(R.id.departures_try_again_image);

        tryAgainButton.setOnClickListener(new RetryClickListener(this));

        // Changes to the saved shortcuts are handled by ServiceMapObserver.
        shortcutStore.getShortcuts().observe(getViewLifecycleOwner(), new ServiceMapObserver(this));

        addShortcutButton = (Button) view.findViewById(R.id.station_add_shorcut);
        Drawable d = getContext().getDrawable(R.drawable.icon_add_shortcut_tint);
        addShortcutButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        addShortcutButton.setVisibility(View.GONE);
        addShortcutButton.setOnClickListener(new AddShortcutListener(this));

        // Fills the card from the current selection before the sheet-state observer is registered.
        updateSelectedStation();

        stationViewModel.getStationCardState().observe(getViewLifecycleOwner(), new SheetStateObserver(this));

        // Before the first layout the views have zero height, so this call usually publishes
        // nothing. The layout listener below repeats it once real sizes exist.
        publishPanelHeight();


        // Set up a listener that will be triggered when the layout is complete
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                publishPanelHeight();

                // Remove the listener to avoid multiple calls
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    /**
     * Stops the map and the refresh timer when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Draws the selected stop, and any chosen place with its walking path, then moves the camera.
     * The performance trace is stopped on both the early-exit path and the normal path.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Trace t = PerfTracer.startTrace("onStationMapReady");
        // Returns early if there is no stop or the map panel is still hidden, for example when the
        // map callback arrives after the card was emptied.
        if(selectionViewModel.stop == null || mapContentPanel.getVisibility() != View.VISIBLE) {
            t.stop();
            return;
        }


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng locationLatLng = new LatLng(selectionViewModel.stop.lat, selectionViewModel.stop.lng);

        // Removes the markers and path from any station shown earlier, because this runs again for
        // each new selection.
        googleMap.clear();
        if(selectionViewModel.poi != null) {
            int userCircle = R.drawable.icon_circle_end_walkfrom;
            int userPin = R.drawable.icon_pin_end;
            // When the stop is the trip start (FROM), start-style icons are used; otherwise
            // end-style icons are used.
            if( selectionViewModel.selection == RouteViewModel.Direction.FROM ) {
                userCircle = R.drawable.icon_circle_start_walkto;
                userPin = R.drawable.icon_pin_start;
            }
            googleMap.addMarker(new MarkerOptions().position(locationLatLng)
                    .title(selectionViewModel.stop.getName())
                    .icon(createMarkerIcon(getActivity(), userCircle)));
            builder.include(locationLatLng);

            LatLng locationLatLng2 = new LatLng(Double.valueOf(selectionViewModel.poi.getLatitude()),  Double.valueOf(selectionViewModel.poi.getLongitude()));

            googleMap.addMarker(new MarkerOptions().position(locationLatLng2)
                    .title(selectionViewModel.poi.getName())
                    .icon(createMarkerIcon(getActivity(), userPin)));
            builder.include(locationLatLng2);

            // The path colour is the WALK service's line_background_color in the transit network's
            // JSON.
            int polylineColour = Color.parseColor(routeViewModel.getClusters().getValue().findService("WALK").json.optString("line_background_color", ""));
            // The path is drawn only when the place has non-empty encoded geometry. Each decoded
            // point is also added to the bounds so the camera fits the whole path.
            if(selectionViewModel.poi.getGeometry() != null && selectionViewModel.poi.getGeometry().length() > 0) {

                List<LatLng> latLngs = PolylineUtils.decode(selectionViewModel.poi.getGeometry());

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.geodesic(true);
                polylineOptions.color(polylineColour);
                polylineOptions.width(24.0f);

                for ( LatLng latLng : latLngs ) {
                    polylineOptions.add(latLng);
                    builder.include(latLng);
                }

                polylineOptions.jointType(JointType.ROUND);

                Polyline polyline = googleMap.addPolyline(polylineOptions);

                // A dotted pattern: dots with 10 px gaps.
                polyline.setPattern(Arrays.<PatternItem>asList(new Dot(), new Gap(10)));
            }

            LatLngBounds bounds = builder.build();

            // newLatLngBounds with an explicit size needs a non-zero map size, so the camera is
            // not moved until the map view has been measured.
            if(mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                try {
                    int padding = (int) DeviceUtils.dpToPx(100);
                    int boundsPadding = padding;
                    // The 100dp padding is dropped to 0 when twice the padding does not fit. At
                    // density 2 the padding is 200 px, and a map 360 px tall cannot fit 400 px, so
                    // 0 is used.
                    if (boundsPadding * 2 > mapView.getWidth() || boundsPadding * 2 > mapView.getHeight()) {
                        boundsPadding = 0;
                    }

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), boundsPadding));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {

            MarkerOptions markerOptions = new MarkerOptions().position(locationLatLng)
                .title(selectionViewModel.stop.getName());

            // Without a place, the pin is drawn at its own intrinsic size and the camera is
            // centred on the stop at zoom level 15.
            Drawable d2 = ContextCompat.getDrawable(getActivity(), R.drawable.pin_embed);
            int w = d2.getIntrinsicWidth();
            int h = d2.getIntrinsicHeight();
            Bitmap b2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(b2);
            d2.setBounds(0, 0, c2.getWidth(), c2.getHeight());
            d2.draw(c2);

            googleMap.addMarker(markerOptions
                    .icon(BitmapDescriptorFactory.fromBitmap(b2)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectionViewModel.stop.lat, selectionViewModel.stop.lng), 15));
        }
        t.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the lifecycle to the MapView, as in onCreateView.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null view model means onCreateView has not run, so the map and analytics are skipped.
        if(stationViewModel != null) {
            Log2.d(TAG, "onResume active[" + stationViewModel.getActiveFragment().getValue() + "]");
            mapView.onResume();
            // Only when this card is the active screen does it republish its height and log a view
            // event.
            if (StringUtils.isActiveFragment(stationViewModel, "station")) {
                publishPanelHeight();
                if (shortcutStore != null && selectionViewModel != null && selectionViewModel.stop != null) {
                    // The event carries the stop code. When a place is selected it also carries
                    // whether that place is a shortcut, plus meta "POI".
                    Bundle bundle = new Bundle();
                    bundle.putString("identifier", selectionViewModel.stop.code);
                    if (selectionViewModel.poi != null) {
                        bundle.putBoolean("is_shortcut", shortcutStore.isShortcut(selectionViewModel.poi.getId()));
                        bundle.putString("meta", "POI");
                    }
                    AnalyticsManager.getInstance().logEventToFirebase("CardView_StationInfo", bundle);
                }
            }
        }
    }

    /**
     * Puts the shortcut badge on the station name when the stop code is saved as a shortcut, and
     * removes it otherwise.
     */
    public final void updateShortcutIcon() {
        if(getContext() != null && shortcutStore != null && selectionViewModel.stop != null && shortcutStore.isShortcut(selectionViewModel.stop.code)) {
            // The drawable goes on the reading-start side: right in RTL layouts, left otherwise.
            if(DeviceUtils.isRtl())
                stationNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getDrawable(R.drawable.card_shortcut), null);
            else
                stationNameView.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.card_shortcut), null, null, null);

            stationNameView.setCompoundDrawablePadding((int)DeviceUtils.dpToPx(8));
        } else {
            stationNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            stationNameView.setCompoundDrawablePadding((int)DeviceUtils.dpToPx(0));
        }
        // Adding or removing the badge changes the name's size, and that height feeds the peek
        // calculations.
        stationNameView.requestLayout();
    }


    /**
     * Spins the image once per second, without end, around its centre. The pivot uses the current
     * size, so a view that has not been laid out spins around its top-left corner.
     */
    public final void startSpin(ImageView imageView) {
        RotateAnimation rotate = new RotateAnimation(0, 360, (float)(imageView.getWidth()/2), (float)(imageView.getHeight()/2));

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

        imageView.startAnimation(rotate);
    }

    /**
     * Instead of cancelling, the repeat count is lowered so a running spin stops after finishing a
     * turn and does not snap back mid-rotation.
     */
    public final void finishSpinAnimations() {
        if (refreshImage != null && refreshImage.getAnimation() != null)
            refreshImage.getAnimation().setRepeatCount(1);
        if (tryAgainImage != null && tryAgainImage.getAnimation() != null)
            tryAgainImage.getAnimation().setRepeatCount(1);
    }

    /**
     * Rebuilds the card from RouteViewModel's selection. It waits for the network, skips when a
     * full route is shown, and hides the panel when nothing is selected.
     */
    public final void updateSelectedStation() {
        Context context = getContext();
        if(context == null)
            return;

        // Removed first so the same observer is never registered twice.
        routeViewModel.getClusters().removeObserver(routeObserver);

        // The network is not loaded yet; routeObserver is attached to this fragment's lifecycle
        // and this method returns.
        if(routeViewModel.getClusters().getValue() == null) {
            routeViewModel.getClusters().observe(this, routeObserver);
            return;
        }

        if(routeViewModel.getFromName() != null && routeViewModel.getToName() != null && StringUtils.isActiveFragment(stationViewModel, "station")) {
            // we're actually showing a route, so we don't need to update anything, just return
            Log2.d(TAG, "we're showing a route so no need to update");
            return;
        }


        // With neither end chosen and this card active, the sheet is hidden and its peek reset.
        if(routeViewModel.getFromName() == null && routeViewModel.getToName() == null) {
            Log2.w(TAG, "NO STATION INFO");
            if(StringUtils.isActiveFragment(stationViewModel, "station")) {
                ((BottomSheetHolder)AppComponents.bottomSheetHolder).hidePanel();
                ((BottomSheetHolder)AppComponents.bottomSheetHolder).resetPeek();
            }
            return;
        }

        StationRef selection = null;
        // Exactly one end chosen, or both chosen while another screen is active, lands here. If
        // from is null the "to" station is used (Direction.TO); in every other case the "from"
        // station is used (Direction.FROM).
        if(routeViewModel.getFromName() == null) { // we want end station
            Log2.d(TAG, "is a to station");
            selection = routeViewModel.getSelection().getValue().to;
            selectionViewModel.selection = RouteViewModel.Direction.TO;
        } else {
            Log2.d(TAG, "is a from station");
            selection = routeViewModel.getSelection().getValue().from;
            selectionViewModel.selection = RouteViewModel.Direction.FROM;
        }

        Log2.d(TAG, "selected "+selection);

        if(selection == null) {
            ((BottomSheetHolder)AppComponents.bottomSheetHolder).hidePanel();
            return;
        }

        // Looks up the stop in the loaded network by the selection id.
        selectionViewModel.stop = routeViewModel.getClusters().getValue().findStation(selection.id );
        // Clears the old departures so the previous station's list is not shown for this one.
        if(selectionViewModel.getDepartures().getValue() != null)
            selectionViewModel.getDepartures().setValue(null);

        if(selection.poi != null) {
            selectionViewModel.poi = selection.poi;
        } else {
            selectionViewModel.poi = null;
        }


        // The stop was not found in the network. The place has already been updated above, but the
        // views keep their old content.
        if(selectionViewModel.stop == null)
            return;

        ((BottomSheetHolder)AppComponents.bottomSheetHolder).showPanel();

        stationNameView.setText(selectionViewModel.stop.getName());
        // A single-word name is held to one line; names with spaces may wrap to three.
        if(!selectionViewModel.stop.getName().contains(" ")) {
            stationNameView.setMaxLines(1);
        } else {
            stationNameView.setMaxLines(3);
        }

        updateShortcutIcon();
        updateShortcutButton(true);

        if(selectionViewModel.poi != null) {
            Log2.d(TAG, "selected station has a poi - "+selectionViewModel.poi.getName());

            String poiName = selectionViewModel.poi.getName();
            // Builds the "nearest station to" text and makes the first occurrence of the place
            // name in it bold.
            String containerText = getString(R.string.nearest_station_to, poiName);

            int start = containerText.indexOf(poiName);
            int end = start + poiName.length();
            SpannableStringBuilder str = new SpannableStringBuilder(containerText);
            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            nearestToView.setText(str);

            nearestPoiLayout.setVisibility(View.VISIBLE);
        } else {
            nearestToView.setText("");
            nearestPoiLayout.setVisibility(View.GONE);
        }

        // group the station's services by mode and add a view per mode to the line panel
        Trace trace = PerfTracer.startTrace("generateStationLines");
        if(context == null) {
            trace.stop();
        } else {
            linePanel.removeAllViews();
            // Each line index points into network.lines, whose serviceIndex points into
            // network.services. Walking services are left out, and the rest are grouped by mode.
            int[] lineIndices = selectionViewModel.stop.lineIndices;
            TransitNetwork network = routeViewModel.getClusters().getValue();
            if(network != null) {
                OfflineGroupingFactory.getInstance();
                Log2.d(ClusterGroupBuilder.TAG, "showLines Create groupings the offline way");
                HashMap<String, ArrayList<TransitNetwork.Service>> modes = new HashMap<>();
                if(lineIndices != null) {
                    for(int lineIndex : lineIndices) {
                        int serviceIndex = network.lines[lineIndex].serviceIndex;
                        Log2.d(ClusterGroupBuilder.TAG, "showLines service index = " + serviceIndex);
                        TransitNetwork.Service service = network.services[serviceIndex];
                        String mode = service.getMode();
                        Log2.d(ClusterGroupBuilder.TAG, "showLines service mode = " + mode);
                        if(!service.isWalking()) {
                            if(!modes.containsKey(mode)) {
                                ArrayList<TransitNetwork.Service> services = new ArrayList<>();
                                services.add(service);
                                modes.put(mode, services);
                                Log2.d(ClusterGroupBuilder.TAG, "showLines added new mode to service list");
                            } else {
                                ArrayList<TransitNetwork.Service> services = modes.get(mode);
                                // Within a mode, a service with the same name as one already there
                                // is dropped. Two lines of a service named "1" give a single
                                // entry.
                                boolean duplicate = false;
                                for(TransitNetwork.Service existing : services) {
                                    if(existing.getName().equals(service.getName())) {
                                        Log2.d(ClusterGroupBuilder.TAG, "showLines service duplicate found in mode");
                                        duplicate = true;
                                    }
                                }
                                if(!duplicate) {
                                    services.add(service);
                                    Log2.d(ClusterGroupBuilder.TAG, "showLines added service to existing mode");
                                }
                            }
                        } else {
                            Log2.d(ClusterGroupBuilder.TAG, "showLines walking service, ignore");
                        }
                    }
                }
                Log2.d(ClusterGroupBuilder.TAG, "showLines number of modes [" + modes.size() + "]");
                // Each mode's services are sorted by ServiceNameComparator before their views are
                // built.
                for(ArrayList<TransitNetwork.Service> services : modes.values()) {
                    Collections.sort(services, ServiceNameComparator.INSTANCE);
                }
                // HashMap iteration order is not defined, so the order of mode groups in the panel
                // can differ from run to run. Each group passes service codes, not names, to
                // createClusterGroup.
                for(String mode : modes.keySet()) {
                    ArrayList<TransitNetwork.Service> services = modes.get(mode);
                    ArrayList<String> serviceNames = new ArrayList<>();
                    for(TransitNetwork.Service service : services) {
                        serviceNames.add(service.serviceCode);
                    }
                    if(serviceNames.size() > 0) {
                        linePanel.addView(clusterGroupBuilder.createClusterGroup(context, routeViewModel, mode, serviceNames));
                    }
                }
            }
            trace.stop();
        }

        // The panel must be visible before getMapAsync, since onMapReady returns early while it is
        // hidden.
        mapContentPanel.setVisibility(View.VISIBLE);
        mapView.getMapAsync(StationFragment.this);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mapView.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        mapView.setLayoutParams(layoutParams);

        publishPanelHeight();
    }

    /**
     * Refreshes the expanded peek values through updatePeekHeight, then publishes a shorter peek
     * height for the card's collapsed position.
     */
    public final void publishPanelHeight() {
        if(getContext() == null)
            return;

        updatePeekHeight();

        // Sum is name + half the line panel + vertical margin + 4dp + half margin, plus the place
        // row. With a 60 px name, 120 px panel, 16 px margin, 8 px for 4dp and 8 px half margin:
        // 60 + 60 + 16 + 8 + 8 = 152.
        int newPeekHeight = stationNameView.getHeight();
        newPeekHeight += linePanel.getHeight()/2;
        newPeekHeight += getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        newPeekHeight = (int) (newPeekHeight + DeviceUtils.dpToPx(4) + getResources().getDimensionPixelSize(R.dimen.vertical_half_margin));
        if(selectionViewModel.poi != null)
            newPeekHeight += nearestPoiLayout.getHeight();

        // A zero name height means the card has not been laid out, so no value is published.
        if(stationNameView.getHeight() > 0 && newPeekHeight > 0 && stationNameView.getHeight() > 0) {
            stationViewModel.getPeekHeight().setValue(newPeekHeight);
        }

    }

    /**
     * Shows the line panel and the add-shortcut button, hides the button when the place or the
     * stop is already saved, then resizes the info panel, whose height includes the button.
     */
    public final void updateShortcutButton(Boolean visible) {
        if(selectionViewModel.stop == null)
            return;

        linePanel.setVisibility(View.VISIBLE);

        // the button shows unless the station or its poi is already a shortcut
        addShortcutButton.setVisibility(View.VISIBLE);

        if(selectionViewModel.poi != null) {
            if(shortcutStore.isShortcut(selectionViewModel.poi.getId())) {
                addShortcutButton.setVisibility(View.GONE);
            }
        }

        if(selectionViewModel.stop != null) {
            if(shortcutStore.isShortcut(selectionViewModel.stop.code)) {
                addShortcutButton.setVisibility(View.GONE);
            }
        }

        updateInfoPanelHeight();
    }

    /**
     * Adds extra bottom space only after the last departure row. getItemOffsets does not call the
     * parent, so the other rows get no divider offset.
     */
    public class BottomItemDecoration extends DividerItemDecoration {

        public BottomItemDecoration(Context context, int orientation) {
            super(context, orientation);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Uses the row's layout position, so the check follows what is on screen even while
            // the adapter is updating.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

            if (parent.getAdapter() != null && position == (parent.getAdapter().getItemCount() - 1)) {
                // Uses the fragment's resources through the enclosing instance, so the decoration
                // only works while the fragment is attached.
                int bottomPadding = (int) getResources().getDimension(R.dimen.departure_button_margin);
                outRect.set(0, 0, 0, bottomPadding);
            }
        }
    }
}
