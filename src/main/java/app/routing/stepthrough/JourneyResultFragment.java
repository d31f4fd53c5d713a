/*
 * Shows the route card inside the route bottom sheet. It binds the card's views, waits for the
 * transit network in RouteViewModel to load, requests a route, and renders the title, duration,
 * change count, schematic list and horizontal preview from the route LiveData. The map, route and
 * departure view models are shared at activity scope, so taps here (swapping or editing an
 * endpoint) change state that the bottom sheet holder acts on. The placeholders set by showLoading
 * stay until updateRouteTitleText finds a result, which either fills the card or posts the failure
 * panel. adjustPeekHeight turns measured header heights into the peek height and half-expanded
 * ratio published on MapStateViewModel, and retries after layout while those views still have no
 * height.
 */
package app.routing.stepthrough;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.metrics.Trace;
import app.perf.PerfTracer;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.routing.HorizontalRouteSchematicView;
import com.melvovio.isubway.routing.SchematicView;
import com.melvovio.torontosubway.R;
import com.melvovio.view.BottomSheetBehaviour;

import app.DeviceUtils;
import app.transit.core.text.SpanUtils;
import app.main.BottomSheetHolder;
import app.util.Log2;
import app.model.JourneyResult;
import app.model.PointOfInterest;
import app.model.RoutePreferences;
import app.model.StationRef;
import app.core.components.AppComponents;
import app.network.TransitNetwork;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyResultFragment extends Fragment {
    public static final String TAG = JourneyResultFragment.class.getSimpleName();
    public MapStateViewModel mapViewModel;
    public RouteViewModel planViewModel;
    public DepartureViewModel timeViewModel;

    public TextView routeStartTime, routeChangeText, routeEndTime, routeText, routeMinText;
    public View schematicFade;
    public ImageButton swapButton;
    public ConstraintLayout timePickerPanel;
    public LinearLayout failureLayout, failureTextContent;
    public TextView failureTitle, failureInfo, failureOffline;
    public TextView timePickerLeaveText, timePickerArriveText;
    public ImageView failureImage;
    public ImageView timePickerRefresh;
    public RecyclerView routeSchematic;
    public ViewGroup routePanel;

    public RouteSchematicAdapter schematicAdapter;
    /**
     * Captured once in onCreateView from the window's current appearance; updateStatusBarForSheet
     * restores this appearance for every slide value except the fully expanded case.
     */
    public boolean lightStatusBar = false;
    public HorizontalRouteSchematicView routePreview;
    public ShimmerFrameLayout shimmerView;

    /**
     * Swaps origin and destination only when the map is ready, the route card is the active
     * fragment and both endpoints are set; in any other case the tap does nothing.
     */
    public View.OnClickListener swapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mapViewModel.isReady() && mapViewModel.getActiveFragment().getValue().equals("route")) {
                RouteViewModel.RouteEndpoints endpoints = planViewModel.getSelection().getValue();

                if (endpoints.from == null || endpoints.to == null) {
                    return;
                }

                mapViewModel.swapEvent.trigger();
                // Detaching itself makes repeated taps during the swap no-ops until the delayed
                // post below attaches this same listener again.
                swapButton.setOnClickListener(null);

                BottomSheetHolder sheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
                sheet.swapDirection();
                AnalyticsManager.getInstance().logEventToFirebase("CardView_JourneyResult_SwapDirection");

                // re-enable the swap button after a short delay
                Handler handler = new Handler();
                // The no-argument Handler uses the looper of the thread running onClick, the main
                // thread; `this` here is the listener object, not the fragment.
                handler.postDelayed(() -> swapButton.setOnClickListener(this), 200);
            }
        }
    };

    /**
     * One-shot observer that updateRoute registers while the network is not loaded. It ignores
     * emissions until both endpoint names exist, then unregisters itself, reveals the route panel
     * and starts the route calculation.
     */
    public Observer<TransitNetwork> routeObserver = new Observer<TransitNetwork>() {
        @Override
        public void onChanged(TransitNetwork clusterSet) {
            String to = planViewModel.getToName();
            String from = planViewModel.getFromName();
            if (to != null && from != null) {
                // Removing it before calculateRoute stops later network emissions from starting
                // another calculation through this observer.
                planViewModel.getClusters().removeObserver(this);
                if (routePanel.getVisibility() != View.VISIBLE) {
                    routePanel.setVisibility(View.VISIBLE);
                }

                planViewModel.calculateRoute();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_route_selection, container, false);
        Log2.log(TAG, "onCreateView");
        // All three view models come from the activity's ViewModelStore, so this fragment shares
        // the same instances with anything else in that activity that requests them.
        mapViewModel = new ViewModelProvider(getActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()))
                .get(MapStateViewModel.class);

        planViewModel = new ViewModelProvider(getActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()))
                .get(RouteViewModel.class);

        timeViewModel = new ViewModelProvider(getActivity()).get(DepartureViewModel.class);

        lightStatusBar = DeviceUtils.isLightStatusBar(getActivity().getWindow());
        routePanel = (ViewGroup) view.findViewById(R.id.route_panel);

        failureLayout = view.findViewById(R.id.journey_failure_layout);
        // INVISIBLE rather than GONE keeps the panel's layout space; adjustPeekHeight counts
        // failureTextContent only while this panel is VISIBLE.
        failureLayout.setVisibility(View.INVISIBLE);
        failureLayout.setOnClickListener(new SheetClickListener(this));

        failureTextContent = view.findViewById(R.id.failure_text_content);
        failureTitle = view.findViewById(R.id.journey_failure_title);
        failureInfo = view.findViewById(R.id.journey_failure_info);
        failureImage = view.findViewById(R.id.journey_failure_image);
        failureOffline = view.findViewById(R.id.journey_failure_offline);
        // Tapping the offline text reruns the route calculation with the departure mode forced to
        // NOW.
        failureOffline.setOnClickListener(v -> loadOfflineResults());

        // Time picker panel and its buttons
        timePickerPanel = view.findViewById(R.id.route_time_picker_panel);
        timePickerLeaveText = view.findViewById(R.id.time_picker_leave_text);
        timePickerArriveText = view.findViewById(R.id.time_picker_arrive_text);
        timePickerRefresh = view.findViewById(R.id.time_picker_refresh);
        timePickerPanel.setVisibility(View.GONE);

        routeStartTime = view.findViewById(R.id.route_start_time);
        routeEndTime = view.findViewById(R.id.route_end_time);
        routeText = (TextView) view.findViewById(R.id.route_text);
        shimmerView = view.findViewById(R.id.shimmer_view_container);

        swapButton = (ImageButton) view.findViewById(R.id.swap_button_panel);
        // Mirrors the swap icon horizontally for right-to-left layouts.
        if (DeviceUtils.isRtl()) {
            swapButton.setScaleX(-1);
        }

        routePreview = view.findViewById(R.id.horizontal_route_preview);
        routeChangeText = view.findViewById(R.id.route_change_text);
        routeMinText = view.findViewById(R.id.route_min_text);

        schematicFade = view.findViewById(R.id.route_schematic_fade);

        routeSchematic = (RecyclerView) view.findViewById(R.id.route_schematic);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip asking
        // its parent for a new layout.
        routeSchematic.setHasFixedSize(true);
        // PendingMoveRunnable works on this animator type's queued move batches.
        routeSchematic.setItemAnimator(new RouteItemAnimator());

        // The same shared holder is used later by the click handlers to swap direction, open the
        // endpoint picker and show or hide the route preview.
        BottomSheetHolder bottomSheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
        BottomSheetBehaviour sheet = (BottomSheetBehaviour) bottomSheet.routeSheet;
        // Sets preventCollapse on the shared route sheet behaviour; nothing in this class resets
        // it.
        sheet.preventCollapse = true;

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        routeSchematic.setLayoutManager(mLayoutManager);
        // The adapter is created now but attached only in setupRouteViews, once the network it
        // draws from is available.
        schematicAdapter = new RouteSchematicAdapter();

        // The schematic cannot be built without the network, so setup waits for its first non-null
        // emission and asks loadAllData to produce it; otherwise setup runs at once.
        if (planViewModel.getClusters().getValue() == null) {
            planViewModel.getClusters().observe(getViewLifecycleOwner(), new Observer<TransitNetwork>() {
                @Override
                public void onChanged(TransitNetwork cluster) {
                    // Null emissions are skipped. The observer stays registered for the view's
                    // lifetime, so each later non-null value runs setup again.
                    if (cluster != null) {
                        setupRouteViews();
                    }
                }
            });

            planViewModel.loadAllData();
        } else {
            setupRouteViews();
        }

        // The views have not been laid out yet at this point, so this call normally takes the
        // fallback branch and waits for a layout pass to measure again.
        adjustPeekHeight();
        return view;
    }

    /**
     * Connects the schematic adapter to the loaded network and preferences, places the list above
     * the map's bottom offset, and subscribes to sheet slide, sheet state and route results. It
     * ends by entering the loading state, which also requests a route.
     */
    public void setupRouteViews() {
        schematicAdapter.network = planViewModel.getClusters().getValue();

        if (schematicAdapter.network != null) {
            // Walking services get their line info set on SchematicView before the adapter is
            // attached and binds any row.
            for (TransitNetwork.Service leg : schematicAdapter.network.services) {
                if (leg.isWalking()) {
                    SchematicView.setWalkingLineInfo(leg);
                }
            }
        }

        schematicAdapter.preferences = RoutePreferences.getInstance();
        routeSchematic.setAdapter(schematicAdapter);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)routeSchematic.getLayoutParams();
        // Only the bottom margin changes, to the map view model's bottom offset unboxed from its
        // LiveData; the left, top and right margins are kept.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, mapViewModel.getBottomOffset().getValue());
        routeSchematic.setLayoutParams(params);

        // These observers are tied to the view lifecycle, so they stop when the view is destroyed
        // even though the activity-scoped view models outlive it.
        mapViewModel.getSlideOffset().observe(getViewLifecycleOwner(), new SlideOffsetObserver(this));
        mapViewModel.getRouteCardState().observe(getViewLifecycleOwner(), new PageIndicatorObserver(this));
        planViewModel.getRoutes().observe(getViewLifecycleOwner(), new RoutesObserver(this));

        showLoading();
    }

    /**
     * Setting the mode to NOW before recalculating replaces whatever departure mode was chosen
     * earlier.
     */
    public final void loadOfflineResults() {
        Log2.log(TAG, "getOfflineResults");
        timeViewModel.getDepartureMode().setValue(DepartureViewModel.DepartureMode.NOW);
        planViewModel.calculateRoute();
    }

    /**
     * Hides the shimmer once the slide offset passes 0.9. Below that it shows the shimmer again
     * and scrolls the schematic back to its first row. Both changes are skipped while the sheet is
     * being dragged. For example, 0.95 while settling hides it, and 0.5 shows it.
     */
    public final void adjustShimmerForSlide(float slideOffset) {
        if (slideOffset > 0.9f && mapViewModel.getRouteCardState().getValue() != BottomSheetBehavior.STATE_DRAGGING) {
            shimmerView.setVisibility(View.GONE);
        } else if (mapViewModel.getRouteCardState().getValue() != BottomSheetBehavior.STATE_DRAGGING) {
            shimmerView.setVisibility(View.VISIBLE);
            routeSchematic.scrollToPosition(0);
        }
    }

    /**
     * The argument is compared with whole numbers. A value of 3 drops layout animations and forces
     * a dark status bar. Values of 6 or 4 install a fresh LayoutTransition. Every value other than
     * 3 restores the appearance saved in lightStatusBar.
     */
    public final void updateStatusBarForSheet(float slideOffset) {
        if (slideOffset == 3) {
            // schematic fully expanded we always have a dark status bar
            routePanel.setLayoutTransition(null);
            DeviceUtils.setDarkStatusBar(getActivity().getWindow());
        } else {
            if (slideOffset == 6 || slideOffset == 4) {
                // With a LayoutTransition installed, later child visibility changes in the route
                // panel animate; the case for 3 removes it again.
                LayoutTransition l = new LayoutTransition();
                routePanel.setLayoutTransition(l);
            }
            if (lightStatusBar) {
                DeviceUtils.setLightStatusBar(getActivity().getWindow());
            } else {
                DeviceUtils.setDarkStatusBar(getActivity().getWindow());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log2.log(TAG, "onResume active[" + mapViewModel.getActiveFragment().getValue() + "]");
        if (getContext() == null) {
            return;
        }

        // Resuming refreshes the peek height and the route and logs the view event only when the
        // route card is the active fragment.
        if (mapViewModel.getActiveFragment().getValue().equals("route")) {
            adjustPeekHeight();
            updateRoute();
            AnalyticsManager.getInstance().logEventToFirebase("CardView_JourneyResult");
        }
    }

    /**
     * The lint warning is suppressed because the placeholder strings are hard-coded. They are
     * drawn in transparent text over loading_view_padded, so they only size the placeholder
     * blocks.
     */
    @SuppressLint("SetTextI18n")
    public final void showLoading() {
        Log2.log(TAG, "startLoading");

        // The shimmer is made visible only if it is hidden and the sheet is not fully expanded,
        // but it is started in every case.
        if (shimmerView.getVisibility() != View.VISIBLE && mapViewModel.getRouteCardState().getValue() != BottomSheetBehavior.STATE_EXPANDED) {
            shimmerView.setVisibility(View.VISIBLE);
        }

        shimmerView.startShimmer();
        failureLayout.setVisibility(View.INVISIBLE);

        routeChangeText.setText("X changes");
        routeMinText.setText("XX mins");
        routeChangeText.setBackground(getResources().getDrawable(R.drawable.loading_view_padded, null));
        routeMinText.setBackground(getResources().getDrawable(R.drawable.loading_view_padded, null));

        routeChangeText.setTextColor(getResources().getColor(R.color.transparent, null));
        routeMinText.setTextColor(getResources().getColor(R.color.transparent,  null));
        // Refreshing the title here shows the endpoints at once. If an earlier route is still held
        // in the route LiveData, updateRouteTitleText also replaces these placeholders with its
        // values.
        updateRouteTitleText();

        Log2.log(TAG, "startLoading offline only");
        // Every loading state ends with a fresh route calculation in departure mode NOW.
        loadOfflineResults();
    }

    /**
     * Computes two values for the sheet. The first is a half-expanded ratio of header height to
     * the map's maximum panel height. The second is a peek height sized to the taller of the title
     * text and the swap button. Both come from measured view heights, so they are meaningful only
     * after layout.
     */
    public final void adjustPeekHeight() {
        int peekHeight;

        Log2.log(TAG, "adjustHalfExpandedSize");
        if (getContext() != null) {
            // Read from the map view model's LiveData and cast to int before the size check below.
            int totalHeight = (int) mapViewModel.getMaxPanelHeight().getValue();

            // do not adjust the wanted ratio until the view port height is known
            if (totalHeight > 0) {
                // the wanted height depends on the size of a couple of views
                int headerHeight = routeText.getHeight();
                headerHeight += shimmerView.getHeight();

                headerHeight += getResources().getDimensionPixelSize(R.dimen.vertical_margin);
                headerHeight += getResources().getDimensionPixelSize(R.dimen.vertical_margin);
                // Example: a route text of 100 px, a shimmer of 200 px, vertical_margin of 16 px
                // added twice and dp(4) of 12 px give 344 px.
                headerHeight += DeviceUtils.dp(4);

                int wanted = headerHeight;

                // With the failure panel up, its text block replaces the shimmer's height: 344 -
                // 200 + 150 px of failure text gives 294 px.
                if (failureLayout.getVisibility() == View.VISIBLE) {
                    wanted -= shimmerView.getHeight();
                    wanted += failureTextContent.getHeight();
                }

                Log2.log(TAG, "adjustHalfExpandedSize wanted[" + wanted + "] routeText[" + routeText.getHeight() + "] shimmerFrameLayout[" + shimmerView.getHeight() + "] timePickerPanel[" + timePickerPanel.getHeight() + "] failureTextContent[" + failureTextContent.getHeight() + "]");

                // The ratio is published only after the header and title have been measured and
                // only when it lies strictly between 0 and 1; against a 2000 px panel, 344 px
                // gives 0.172.
                if (wanted > 0 && routeText.getHeight() > 0) {
                    float routeRatio = (float) wanted / (float) totalHeight;
                    if (routeRatio > 0 && routeRatio < 1) {
                        Log2.log(TAG, "adjustHalfExpandedSize wantedratio[" + routeRatio + "]");
                        mapViewModel.getPeekRatio().setValue(routeRatio);
                    }
                }
            }
        }

        // use the route text height as the peek height
        peekHeight = (int) (DeviceUtils.dp(4) + routeText.getHeight() + getResources().getDimensionPixelSize(R.dimen.vertical_margin));
        // The comparison is strict, so a tie uses the route text height. Either way the result is
        // dp(4) plus the chosen height plus one vertical margin.
        if (swapButton.getHeight() > routeText.getHeight()) {
            // if our swap button is larger than our route text use that.
            peekHeight = (int) (DeviceUtils.dp(4) + swapButton.getHeight() + getResources().getDimensionPixelSize(R.dimen.vertical_margin));
        }

        Log2.log(TAG, "updatePeekHeight peek [" + peekHeight + "] routetext[" + routeText.getHeight() + "] swap [" + swapButton.getHeight() + "]");
        // This threshold is the base value with a height of zero, so the check passes only once
        // the chosen view has a positive height.
        if (peekHeight > (DeviceUtils.dp(4) + getResources().getDimensionPixelSize(R.dimen.vertical_margin))) {
            mapViewModel.getPeekHeight().setValue(peekHeight);
        } else {
            // not laid out yet: use a fallback size and retry after layout
            peekHeight = (int) (DeviceUtils.dp(4) + getResources().getDimensionPixelSize(R.dimen.vertical_double_margin));
            mapViewModel.getPeekHeight().setValue(peekHeight);

            // The listener runs on every layout pass until the route text has a height and the
            // fragment still has a context; it then measures again and removes itself.
            routeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (routeText != null && getContext() != null && routeText.getHeight() > 0) {
                        adjustPeekHeight();
                        routeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the route preview in the bottom sheet, depending on whether both endpoint
     * names are set. If the network has not loaded yet, it hands the work to routeObserver
     * instead.
     */
    public final void updateRoute() {
        Log2.log(TAG, "updateRoute");

        // Removing it first keeps routeObserver registered at most once, however often onResume
        // calls this; it is then bound to the fragment's own lifecycle, not the view's.
        planViewModel.getClusters().removeObserver(routeObserver);
        if (planViewModel.getClusters().getValue() == null) {
            // clusters are not loaded yet
            planViewModel.getClusters().observe(this, routeObserver);
            return;
        }

        String to = planViewModel.getToName();
        String from = planViewModel.getFromName();

        // If either name is missing, the preview is hidden. Otherwise it is shown only while the
        // fragment has an activity and is not detached.
        if (to == null || from == null) {
            BottomSheetHolder sheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
            sheet.hideRoutePreview();
        } else if(getActivity() != null && !isDetached()){
            BottomSheetHolder sheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
            sheet.showRoutePreview();
            updateRouteTitleText();
        }
    }

    /**
     * Builds the tappable origin-to-destination title. When a route result exists, it also fills
     * in the duration, change count, schematic and preview, or hands off to the failure panel. The
     * selection and network are read without null checks, so the network must be loaded whenever
     * both endpoints are set.
     */
    public final void updateRouteTitleText() {
        Log2.log(TAG, "updateRouteTitleText");

        if (getContext() == null) {
            return;
        }

        routeText.setBackground(null);
        routeText.setTextColor(getResources().getColor(R.color.faded_color_on_background, null));

        StationRef from = planViewModel.getSelection().getValue().from;
        StationRef to = planViewModel.getSelection().getValue().to;

        if (from != null && to != null) {
            String fromCluster = from.id;
            String toCluster = to.id;
            TransitNetwork.ItineraryStop fromStation = planViewModel.getClusters().getValue().findStation(fromCluster);
            TransitNetwork.ItineraryStop toStation = planViewModel.getClusters().getValue().findStation(toCluster);

            // Station names from the network are the default labels; a PointOfInterest attached to
            // an endpoint overrides them below.
            String fromInterest = fromStation.getName();
            String toInterest = toStation.getName();

            if (from.poi != null && from.poi instanceof PointOfInterest) {
                fromInterest = from.poi.getName();
            }

            if (to.poi != null && to.poi instanceof PointOfInterest) {
                toInterest = to.poi.getName();
            }

            // The format string positions the two labels, and the spans below are placed by
            // searching this formatted text for them.
            String description = getString(R.string.route_view_description, fromInterest, toInterest);

            SpannableStringBuilder fromText = new SpannableStringBuilder(description);
            // Tapping the origin label sets the direction to FROM and opens the endpoint picker,
            // but only while the route card is active.
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    Log2.log(TAG, "Tapped from cluster on route");
                    if (!mapViewModel.getActiveFragment().getValue().equals("route")) {
                        return;
                    }
                    planViewModel.getDirectionLive().setValue(RouteViewModel.Direction.FROM);
                    BottomSheetHolder sheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
                    sheet.showEndpointPicker();
                    AnalyticsManager.getInstance().logEventToFirebase("CardView_JourneyResult_EditOrigin");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                    textPaint.setFakeBoldText(true);
                }
            };

            // Works like the origin span, but sets the direction to TO and logs the destination
            // edit event.
            ClickableSpan span2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    Log2.log(TAG, "Tapped to cluster on route");

                    if (!mapViewModel.getActiveFragment().getValue().equals("route")) {
                        return;
                    }
                    planViewModel.getDirectionLive().setValue(RouteViewModel.Direction.TO);
                    BottomSheetHolder sheet = (BottomSheetHolder) AppComponents.bottomSheetHolder;
                    sheet.showEndpointPicker();
                    AnalyticsManager.getInstance().logEventToFirebase("CardView_JourneyResult_EditDestination");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                    textPaint.setFakeBoldText(true);
                }
            };

            // LinkMovementMethod passes taps on the text to the ClickableSpans; without it their
            // onClick never fires.
            routeText.setMovementMethod(LinkMovementMethod.getInstance());

            int fromStart = description.indexOf(fromInterest);
            // lastIndexOf lets identical origin and destination labels still get separate spans,
            // one on each occurrence, as long as the origin comes first in the formatted text.
            int toStart = description.lastIndexOf(toInterest);
            fromText.setSpan(span1, fromStart, fromStart + fromInterest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fromText.setSpan(span2, toStart, toStart + toInterest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            routeText.setText(fromText);
            // The swap listener is attached again each time the title is rebuilt, which covers the
            // case where the swap handler detached it.
            swapButton.setOnClickListener(swapClickListener);
            // The rebuilt title may wrap to a different height, so the peek height is computed
            // again.
            adjustPeekHeight();

            // Update results headers and values if we have a result
            if (planViewModel.getRouteLive().getValue() != null) {
                // Every return path below stops this trace before leaving.
                Trace cardUpdateTrace = PerfTracer.startTrace("routeSchematic");
                Log2.log(TAG, "refreshRouteSpecificViews");
                JourneyResult result = planViewModel.getRouteLive().getValue();
                if (result == null || getContext() == null) {
                    cardUpdateTrace.stop();
                    return;
                }

                if (shimmerView.isShimmerVisible()) shimmerView.hideShimmer();

                if (routeSchematic.getVisibility() != View.VISIBLE) {
                    routeSchematic.setVisibility(View.VISIBLE);
                    schematicFade.setVisibility(View.VISIBLE);
                }

                // The card is reset to its normal look first, clearing the placeholders from
                // showLoading, before the no-route check can switch to the failure panel.
                failureLayout.setVisibility(View.INVISIBLE);
                routeMinText.setVisibility(View.VISIBLE);
                routeChangeText.setVisibility(View.VISIBLE);

                // show normal text views - not failure!
                routeStartTime.setBackground(null);
                routeEndTime.setBackground(null);
                routeChangeText.setBackground(null);
                routeMinText.setBackground(null);

                // show normal text views - not failure!
                routeStartTime.setTextColor(getResources().getColor(R.color.color_on_background, null));
                routeEndTime.setTextColor(getResources().getColor(R.color.color_on_background, null));
                routeChangeText.setTextColor(getResources().getColor(R.color.faded_color_on_background, null));
                routeMinText.setTextColor(getResources().getColor(R.color.faded_color_on_background, null));

                if (!result.hasRoute()) {
                    Log2.log(TAG, "unable to show route");
                    Log2.log(TAG, "showOfflineFailure");
                    // The failure panel is applied through runOnUiThread; the duration, change
                    // count and schematic are left as they were.
                    if (getActivity() != null) {
                        // show the failure panel
                        getActivity().runOnUiThread(new NoRouteRunnable(this));
                    }
                    cardUpdateTrace.stop();
                    return;
                }

                int mins = result.getDurationMinutes();
                int displayChanges;

                TransitNetwork network = planViewModel.getClusters().getValue();

                JSONObject journeyJson = result.json;
                // Changes are the leg count minus one, less each leg flagged as a change, floored
                // at 0. Example: 5 legs with 2 change legs gives 5 - 1 - 2 = 2, and a single leg
                // gives 0.
                int changes = result.getLegCount() - 1;
                int toSubtract = 0; // legs flagged as changes are not counted

                // The flags come from the raw journey JSON; if it, its journey object or its
                // leg_list is missing, nothing is subtracted.
                if (journeyJson != null && journeyJson.has("journey")) {
                    JSONObject journey = result.json.optJSONObject("journey");
                    if (journey != null) {
                        JSONArray legList = journey.optJSONArray("leg_list");
                        if (legList != null) {
                            for (int i = 0; i < legList.length(); i++) {

                                JSONObject leg = legList.optJSONObject(i);
                                if (leg != null) {
                                    JourneyResult.Leg legInfo = new JourneyResult.Leg(leg);
                                    if (legInfo.isChange()) {
                                        toSubtract++;
                                    }
                                }
                            }

                        }
                    }
                }
                changes = changes - toSubtract;
                // A negative total, which occurs when more legs are flagged than the leg count
                // minus one, is clamped to 0.
                if (changes <= 0) {
                    changes = 0;
                }
                displayChanges = changes;

                // The plural resource receives the count twice: once to choose the plural form and
                // once as the format argument.
                String changeText = getResources().getQuantityString(R.plurals.route_change_text, displayChanges, displayChanges);
                routeChangeText.setText(changeText);

                routeStartTime.setText(result.getStartTimeText(getContext()));
                routeEndTime.setText(result.getEndTimeText(getContext()));
                // The start and end times are filled in but set GONE, so only the duration and
                // change count show in the header.
                routeStartTime.setVisibility(View.GONE);
                routeEndTime.setVisibility(View.GONE);

                // Durations of an hour or more are split into hours and leftover minutes. For
                // example, 135 becomes 2 and 15 and uses time_hr_min, and 120 becomes 2 and 0 and
                // uses time_hr_exact. Under 60, the plural minutes string is used.
                if (mins >= 60) {
                    int hours = mins / 60;
                    mins = mins % 60;

                    if (mins == 0) {
                        String hourText = "" + hours;
                        String time = getResources().getString(R.string.time_hr_exact, hours);
                        SpannableStringBuilder spannableInfo = new SpannableStringBuilder(time);
                        ArrayList<CharacterStyle> spans = new ArrayList<>();
                        spans.add(new StyleSpan(Typeface.BOLD));
                        spans.add(new ForegroundColorSpan(getResources().getColor(R.color.color_on_background, null)));
                        // Each number in the text is made bold, drawn in the main foreground
                        // colour and sized at 22; the true argument makes that size
                        // density-independent pixels.
                        spans.add(new AbsoluteSizeSpan(22, true));
                        SpanUtils.applySpans(spannableInfo, hourText, spans);
                        routeMinText.setText(spannableInfo);
                    } else {
                        String hourText = "" + hours;
                        String minText = "" + mins;
                        String time = getResources().getString(R.string.time_hr_min, hours, mins);
                        SpannableStringBuilder spannableInfo = new SpannableStringBuilder(time);
                        ArrayList<CharacterStyle> spans = new ArrayList<>();
                        spans.add(new StyleSpan(Typeface.BOLD));
                        spans.add(new ForegroundColorSpan(getResources().getColor(R.color.color_on_background, null)));
                        spans.add(new AbsoluteSizeSpan(22, true));
                        SpanUtils.applySpansAt(spannableInfo, hourText, spans, false);

                        // The minute digits get their own span instances because attaching an
                        // already attached span object again moves it rather than copying it.
                        ArrayList<CharacterStyle> minSpans = new ArrayList<>();
                        minSpans.add(new StyleSpan(Typeface.BOLD));
                        minSpans.add(new ForegroundColorSpan(getResources().getColor(R.color.color_on_background, null)));
                        minSpans.add(new AbsoluteSizeSpan(22, true));
                        SpanUtils.applySpansAt(spannableInfo, minText, minSpans, true);

                        routeMinText.setText(spannableInfo);
                    }
                } else {
                    String minText = "" + mins;
                    String time = getResources().getQuantityString(R.plurals.time_mins, mins, mins);
                    SpannableStringBuilder spannableInfo = new SpannableStringBuilder(time);
                    ArrayList<CharacterStyle> spans = new ArrayList<>();
                    spans.add(new StyleSpan(Typeface.BOLD));
                    spans.add(new ForegroundColorSpan(getResources().getColor(R.color.color_on_background, null)));
                    spans.add(new AbsoluteSizeSpan(22, true));
                    SpanUtils.applySpans(spannableInfo, minText, spans);
                    routeMinText.setText(spannableInfo);
                }

                // The schematic list and the horizontal preview are fed the route value last,
                // after the header text.
                schematicAdapter.setJourney(planViewModel.getRouteLive().getValue());
                routePreview.setVisibility(View.VISIBLE);
                routePreview.setRoute(planViewModel);
                routePreview.invalidate();
                cardUpdateTrace.stop();
            }
        } else {
            // Reached when either endpoint is missing; only the title's background and colour from
            // the top of this method have changed.
            Log2.log(TAG, "updateRouteTitleText cannot show route if from or to are null");
        }
    }

    /**
     * The sheet state passed in is ignored, and the header is simply measured again.
     */
    public void onPeekHeightChanged(int sheetState) {
        adjustPeekHeight();
    }

    /**
     * @brief the route card as its sheet holds it
     */
    public static class SheetHolder {
        public final JourneyResultFragment fragment;

        public SheetHolder(JourneyResultFragment fragment) {
            this.fragment = fragment;
        }
    }
}
