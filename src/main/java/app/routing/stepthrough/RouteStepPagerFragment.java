/*
 * Builds a step-by-step walkthrough of the selected journey. When the view is created, the JSON
 * legs are turned into a start step, transit steps and a final step. These steps are stored in the
 * shared step view model and paged through with a view pager and a dot indicator. Each step that
 * is shown sends its JSON to the map state's pending action, and the previous, next and restart
 * buttons are toggled by position. The peek height is derived from the map state's bottom offset
 * and is recomputed whenever that offset changes. If there is no route, the bottom sheet goes
 * back.
 */
package app.routing.stepthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import app.route.MapStateViewModel;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.torontosubway.R;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.rd.draw.data.RtlMode;

import app.core.components.AppComponents;
import app.model.JourneyResult;
import app.util.Log2;
import app.main.BottomSheetHolder;
import app.main.PeekUpdateRunnable;
import app.network.TransitNetwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteStepPagerFragment extends Fragment {
    public static final String TAG = RouteStepPagerFragment.class.getSimpleName();
    public MapStateViewModel navViewModel;
    public app.route.RouteViewModel routeModel;
    /**
     * Activity-scoped store of the built steps. The adapter's page count and showStep both read
     * its routes list, so the list must be filled before the adapter is set.
     */
    public RouteViewModel routeStore;

    public LinearLayout stepThroughSheet;
    public RelativeLayout pagerPanel;
    public RtlViewPager stepPager;
    public PageIndicatorView pageIndicator;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public ImageButton restartButton;
    public StepPagerAdapter pagerAdapter;

    /**
     * Creates a new RouteStepFragment for each page, passing only its index under "position". The
     * count is always the current size of routeStore.routes.
     */
    public class StepPagerAdapter  extends FragmentStatePagerAdapter {

        @Override
        public Fragment getItem(int index) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", index);
            Fragment fragment = new RouteStepFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return routeStore.routes.size();
        }

        public StepPagerAdapter(FragmentManager fragmentManager) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page
            // reaches the resumed state.
            super(fragmentManager, 1);
        }
    }

    /**
     * Brings the indicator, the buttons and the map in line with the given page. With four steps,
     * step 0 hides previous, steps 1 and 2 show previous and next, and step 3 swaps next for
     * restart and logs a completion event.
     */
    public final void showStep(int stepId) {
        pageIndicator.setSelection(stepId);
        if (stepId == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (stepId == this.pagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);
        }
        Log2.debug(TAG, "updateRouteOnMap [" + stepId + "]");
        // The step is only forwarded when the index falls inside the list; its JSON becomes the
        // map's pending action.
        if (stepId < routeStore.routes.size()) {
            navViewModel.getPendingAction().setValue(routeStore.routes.get(stepId).toJson());
        }
        if (stepId == this.pagerAdapter.getCount() - 1) {
            AnalyticsManager.getInstance().logEventToFirebase("CardView_StepByStep_Complete");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_step_pager, container, false);
        Log2.debug(TAG, "onCreateView");
        // All three view models are scoped to the activity, so they are shared with other
        // fragments in it. The first two use the application factory and the third uses the
        // default one.
        navViewModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(MapStateViewModel.class);
         routeModel = new ViewModelProvider(getActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(app.route.RouteViewModel.class);
        routeStore = new ViewModelProvider(getActivity()).get(RouteViewModel.class);

        stepThroughSheet = view.findViewById(R.id.step_through_sheet);
        pagerPanel = view.findViewById(R.id.pager_panel);
        stepPager = view.findViewById(R.id.step_pager);
        pageIndicator = view.findViewById(R.id.page_indicator);
        pageIndicator.setAnimationType(AnimationType.WORM);
        // In right-to-left layouts the indicator is mirrored, so its dots move the same way as the
        // pager.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            pageIndicator.setRtlMode(RtlMode.On);
        }
        previousButton = view.findViewById(R.id.leg_button_previous);
        previousButton.setOnClickListener(new PreviousClickListener(this));
        nextButton = view.findViewById(R.id.leg_button_next);
        nextButton.setOnClickListener(new NextClickListener(this));
        restartButton = view.findViewById(R.id.leg_button_restart);
        restartButton.setOnClickListener(new RestartClickListener(this));

        // Observing with the view lifecycle stops updates once the view is destroyed. The direct
        // call sizes the sheet at once from the current offset.
        navViewModel.getBottomOffset().observe(getViewLifecycleOwner(), new PeekHeightObserver(this));
        updatePeekHeight();

        this.stepPager.addOnPageChangeListener(new StepPageChangeListener(this));
        JourneyResult route = routeModel.getRouteLive().getValue();
        if (route != null) {
            RouteViewModel stepViewModel = routeStore;
            app.route.RouteViewModel mainViewModel = this.routeModel;
            JSONArray legArray = route.getLegs();
            ArrayList<RouteStep> routeSteps = new ArrayList<>();
            if (legArray != null) {
                // Walking legs are not drawn on the schematic map, so they shift its leg numbering
                int walkSkip = 0;

                for (int legIndex = 0; legIndex < legArray.length(); ++legIndex) {
                    JSONObject leg = legArray.optJSONObject(legIndex);
                    JourneyResult.Leg legInfo = new JourneyResult.Leg(leg);
                    // The first leg yields only a StartLegStep, and the last leg also yields a
                    // FinalLegStep, so N legs give N+1 steps. Three legs become start, two transit
                    // steps and final; one leg becomes start and final.
                    if (legIndex == 0) {
                        StartLegStep step = new StartLegStep();
                        JSONObject from = leg.optJSONObject("start");
                        String fromStation = legInfo.getStartName(mainViewModel.getClusters().getValue());
                        step.startName = fromStation;
                        step.latitude = from.optString("geo_lat");
                        step.longitude = from.optString("geo_long");
                        JSONObject to = leg.optJSONObject("end");
                        String toStation = legInfo.getEndName(mainViewModel.getClusters().getValue());
                        step.name = toStation;
                        // An inline service object is used first; otherwise the service is looked
                        // up by service_code in the network held by the clusters LiveData.
                        if (leg.has("service")) {
                            step.service = leg.optJSONObject("service");
                        }
                        if (step.service == null) {
                            String serviceCode = leg.optString("service_code");
                            step.service = mainViewModel.getClusters().getValue().findService(serviceCode).json;
                        }

                        step.mode = leg.optString("mode");
                        step.cluster = from.optString("code");
                        step.legIndex = legIndex;
                        // A walk that is not a transfer is marked as walking. It takes the end
                        // station code when the start has none, and it increases walkSkip so that
                        // later transit steps shift their map index.
                        if (legInfo.isWalking() && !legInfo.isTransfer()) {
                            if (step.cluster.length() == 0) {
                                step.cluster = to.optString("code");
                            }
                            step.walking = true;
                            ++walkSkip;
                        }
                        routeSteps.add(step);
                    } else {
                        TransitLegStep step = new TransitLegStep();
                        JSONObject from = leg.optJSONObject("start");
                        step.startName = legInfo.getStartName(mainViewModel.getClusters().getValue());
                        JSONObject to = leg.optJSONObject("end");
                        step.code = legInfo.getEndName(mainViewModel.getClusters().getValue());
                        // Transit steps use the end station code, falling back to the start code.
                        step.cluster = to.optString("code");
                        if (step.cluster.length() == 0) {
                            step.cluster = from.optString("code");
                        }
                        if (leg.has("service")) {
                            step.serviceJson = leg.optJSONObject("service");
                        }
                        if (step.serviceJson == null) {
                            String serviceCode = leg.optString("service_code");
                            TransitNetwork network = mainViewModel.getClusters().getValue();
                            step.serviceJson = network.findService(serviceCode).json;
                        }

                        step.mode = leg.optString("mode");
                        step.geoLegIndex = legIndex;
                        // The map index skips the walks that come before this leg. For walk,
                        // subway, bus, the subway gets svgLegIndex 0 and the bus gets 1, while
                        // their geoLegIndex values stay 1 and 2.
                        step.svgLegIndex = legIndex - walkSkip;
                        if (legInfo.isWalking() && !legInfo.isTransfer()) {
                            step.walking = true;
                            if (step.cluster.length() == 0) {
                                // When neither endpoint has a code, the previous leg's end code is
                                // used; legIndex is at least 1 here, so that leg exists.
                                JSONObject skippedLeg = legArray.optJSONObject(legIndex - 1);
                                JSONObject skippedTo = skippedLeg.optJSONObject("end");
                                step.cluster = skippedTo.optString("code");
                            }
                            ++walkSkip;
                        }
                        routeSteps.add(step);
                    }

                    // The last leg also produces the destination step with its coordinates, end
                    // name and end code. For a walk that is not a transfer, it falls back to the
                    // start code.
                    if (legIndex == legArray.length() - 1) {
                        FinalLegStep step = new FinalLegStep();
                        JSONObject to = leg.optJSONObject("end");
                        step.latitude = to.optString("geo_lat");
                        step.longitude = to.optString("geo_long");
                        String title = legInfo.getEndName(mainViewModel.getClusters().getValue());
                        step.title = title;
                        step.cluster = to.optString("code");
                        if (legInfo.isWalking() && !legInfo.isTransfer()) {
                            step.walking = true;
                            if (step.cluster.length() == 0) {
                                JSONObject from = leg.optJSONObject("start");
                                step.cluster = from.optString("code");
                            }
                        }
                        routeSteps.add(step);
                    }
                }
            }
            // The list is stored before the adapter is created, because getCount and the indicator
            // count read it.
            stepViewModel.routes = routeSteps;

            pagerAdapter = new StepPagerAdapter(this.getChildFragmentManager());
            this.stepPager.setAdapter(pagerAdapter);
            this.pageIndicator.setCount(routeStore.routes.size());
            // Selecting step 0 sets the buttons and sends the first step to the map.
            showStep(0);
        } else {
            // Without a route there is nothing to page through, so the bottom sheet goes back.
            Log2.error(TAG, "route was null");
            ((BottomSheetHolder) AppComponents.bottomSheetHolder).goBack();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log2.debug(TAG, "onResume active[" + this.navViewModel.getActiveFragment().getValue() + "]");
        // Only when the map state marks this walkthrough as active is the peek height reapplied
        // and the pager's current step sent to the map again, with an analytics event. A null or
        // empty step list skips the resend.
        if ("stepthrough".equals(this.navViewModel.getActiveFragment().getValue())) {
            this.updatePeekHeight();
            if (this.routeStore.routes != null && !this.routeStore.routes.isEmpty()) {
                this.navViewModel.getPendingAction().setValue(this.routeStore.routes.get(this.stepPager.getCurrentItem()).toJson());
                AnalyticsManager.getInstance().logEventToFirebase("CardView_StepByStep");
            }

        }
    }

    /**
     * The peek height is the step-through dimension plus the map's bottom offset. With a 120 px
     * dimension, a 50 px offset and a 16 px vertical margin, the peek is 170, the sheet height is
     * 154 and the pager's bottom margin is 66. The new peek is published to the map state, and a
     * PeekUpdateRunnable is posted 400 ms later on the holder's handler.
     */
    public final void updatePeekHeight() {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int newPeek = (int) getResources().getDimension(R.dimen.routing_step_thru_peek_height);
        newPeek = (int) this.navViewModel.getBottomOffset().getValue() + newPeek;
        Log2.debug(TAG, "onPeekHeightChanged step thru[" + newPeek + "]");
        this.navViewModel.getPeekHeight().setValue(newPeek);
        ViewGroup.LayoutParams sheetParams = this.stepThroughSheet.getLayoutParams();
        sheetParams.height = newPeek - this.getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        this.stepThroughSheet.setLayoutParams(sheetParams);
        LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) this.pagerPanel.getLayoutParams();
        int bottomMargin = (int) this.navViewModel.getBottomOffset().getValue() + this.getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        pagerParams.bottomMargin = bottomMargin;
        this.pagerPanel.setLayoutParams(pagerParams);
        BottomSheetHolder sheetHolder = (BottomSheetHolder) AppComponents.bottomSheetHolder;
        sheetHolder.handler.postDelayed(new PeekUpdateRunnable(sheetHolder), 400L);
    }
}
