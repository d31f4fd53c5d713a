/*
 * Robolectric tests of the route card and its step-through screens, run through a started app
 * rather than fragments in isolation. Four tests call choose first, which fills the app and card
 * fields, sets the route's two ends on the route view model and waits until a route is computed
 * and the route card is the active fragment. Assertions then read the card's views and the state
 * model's LiveData. The other two tests check the day-label formatter and the row animator on
 * their own, without starting the app.
 */
package app.routing.stepthrough;

import static app.AppTestSupport.await;
import static app.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.main.BottomSheetHolder;
import app.map.route.MapFragment;
import app.model.StationRef;
import app.route.RouteViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteCardTest {

    /**
     * Set only by choose, so both fields stay null in tests that never call it.
     */
    private BottomSheetHolder app;
    private JourneyResultFragment card;

    /**
     * Station codes go in as given. The card is found by tag before the selection changes, so it
     * is the fragment instance the app made on start. The await at the end holds the test until
     * the route LiveData has a value and the active fragment is "route".
     */
    private void choose(String from, String to) {
        app = startApp();
        card = (JourneyResultFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.ROUTE_CARD);
        RouteViewModel.RouteEndpoints ends = new RouteViewModel.RouteEndpoints();
        ends.from = new StationRef(from);
        ends.to = new StationRef(to);
        app.routeModel.getSelection().setValue(ends);
        await(() -> app.routeModel.getRouteLive().getValue() != null && "route".equals(app.stateModel.getActiveFragment().getValue()));
    }

    @Test
    public void routeCardShowsTheJourney() {
        choose("DUN", "SHE");

        // The card shows station names, not the codes passed to choose: "DUN" and "SHE" appear as
        // Dundas and Sherbourne.
        assertEquals("From Dundas to Sherbourne", card.routeText.getText().toString());
        assertEquals("8 mins", card.routeMinText.getText().toString());
        assertEquals("1 change", card.routeChangeText.getText().toString());
        assertEquals(2, card.schematicAdapter.getItemCount());
        assertEquals(View.VISIBLE, card.routePreview.getVisibility());
        // assertSame requires the preview to hold the very route object from the LiveData.
        assertSame(app.routeModel.getRouteLive().getValue(), card.routePreview.journey);
        // INVISIBLE, unlike the GONE the preview gets in the no-route test, so the hidden failure
        // panel still takes its space in the layout.
        assertEquals(View.INVISIBLE, card.failureLayout.getVisibility());

        // the card's view made again observes the routes once, from its new view
        app.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        // Detaching destroys the card's view, and hasObservers turning false shows that the routes
        // observer went with it.
        assertFalse(app.routeModel.getRoutes().hasObservers());
        app.getSupportFragmentManager().beginTransaction().attach(card).commitNow();
        assertTrue(app.routeModel.getRoutes().hasObservers());
    }

    @Test
    public void departureDayIsTodayOrTomorrowOnlyOnThoseDates() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        // The date is one day after the real current time, so the label check holds on whatever
        // day the test runs.
        assertEquals("Tomorrow", DepartureViewModel.formatDayLabel(RuntimeEnvironment.getApplication(), day.getTime(), true));
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Back to today and then one month on. Starting on 10 March, for example, this gives 10
        // April, which must not be labelled Today.
        day.add(Calendar.MONTH, 1);
        assertNotEquals("Today", DepartureViewModel.formatDayLabel(RuntimeEnvironment.getApplication(), day.getTime(), true));
    }

    @Test
    public void endedRowMovesStandInPlace() {
        RouteItemAnimator animator = new RouteItemAnimator();
        RecyclerView.ViewHolder row = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
        // Under the ItemAnimator contract the row starts offset by fromY minus toY, here -100. An
        // ended move must leave it at 0 with the animator idle.
        animator.animateMove(row, 0, 0, 0, 100);
        animator.endAnimation(row);
        assertEquals(0f, row.itemView.getTranslationY(), 0f);
        assertFalse(animator.isRunning());

        animator.animateMove(row, 0, 0, 0, 100);
        // The same move again, this time ended through endAnimations, which must finish every
        // pending move rather than one holder's.
        animator.endAnimations();
        assertEquals(0f, row.itemView.getTranslationY(), 0f);
        assertFalse(animator.isRunning());
    }

    @Test
    public void tappingTheOriginPicksItAgainAndSwapExchangesTheEnds() {
        choose("DUN", "SHE");

        card.swapButton.performClick();
        // The model's ends swap at once, but the card's text changes later, so the text is
        // awaited.
        assertEquals("SHE", app.routeModel.getFromName());
        assertEquals("DUN", app.routeModel.getToName());
        await(() -> "From Sherbourne to Dundas".equals(card.routeText.getText().toString()));

        Spanned text = (Spanned) card.routeText.getText();
        // ends[0] is taken as the origin span, as the FROM direction asserted below requires.
        // After the swap that origin is Sherbourne.
        ClickableSpan[] ends = text.getSpans(0, text.length(), ClickableSpan.class);
        ends[0].onClick(card.routeText);
        assertEquals(RouteViewModel.Direction.FROM, app.routeModel.getDirectionLive().getValue());
        // Picking an end again hides the route card: the active fragment becomes NO_CARD.
        assertEquals(BottomSheetHolder.NO_CARD, app.stateModel.getActiveFragment().getValue());
    }

    @Test
    public void noRoutePanelShowsWhenNoRouteIsFound() {
        choose("DUN", "SHE");

        app.routeModel.getRoutes().setValue(new ArrayList<>(Arrays.asList(
                app.routeModel.buildRoute(new StationRef("DUN"), new StationRef("NOWHERE")))));
        // The routes now hold a single route to "NOWHERE". Idling the main looper lets the card's
        // observer run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, card.failureLayout.getVisibility());
        assertEquals("No route found", card.failureTitle.getText().toString());
        assertEquals(View.GONE, card.routePreview.getVisibility());

        // the step-through of a route without legs opens with no step
        ((MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP)).goCard.performClick();
        assertEquals("stepthrough", app.stateModel.getActiveFragment().getValue());
    }

    @Test
    public void stepThroughMovesStepByStepAndCommandsTheMaps() throws Exception {
        // SPD to BAT gives three steps: a starting walk, a ride and a final step.
        choose("SPD", "BAT");
        MapFragment svg = (MapFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.SVG_MAP);

        svg.goCard.performClick();
        // goCard opens the step-through and hides itself. Idling lets the pager and the first
        // pending action settle.
        shadowOf(Looper.getMainLooper()).idle();
        RouteStepPagerFragment steps = (RouteStepPagerFragment) app.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.STEP_THROUGH);
        assertEquals("stepthrough", app.stateModel.getActiveFragment().getValue());
        assertEquals(View.GONE, svg.goCard.getVisibility());
        assertEquals(3, steps.routeStore.routes.size());
        assertEquals(3, steps.pageIndicator.getCount());
        // a walk between two stations is a leg of the SVG map's route too, so the legs keep their numbers
        JSONObject walk = app.stateModel.getPendingAction().getValue();
        // Each step publishes a JSON pending action on the state model, carrying leg numbers for
        // the maps. The first step also carries the geo map latitude as a string.
        assertTrue(walk.getBoolean("is_start_leg"));
        assertEquals(0, walk.getInt("svg_map_leg"));
        assertEquals("43.6676", walk.getString("geo_map_latitude"));
        assertEquals(View.GONE, steps.previousButton.getVisibility());

        steps.nextButton.performClick();
        JSONObject ride = app.stateModel.getPendingAction().getValue();
        assertEquals(1, ride.getInt("svg_map_leg"));
        assertEquals(1, ride.getInt("geo_map_leg"));
        // The press also runs JavaScript in the SVG map's WebView with the leg number, read back
        // through Robolectric's shadow.
        assertEquals("javascript:Melvovio.Map.showLeg('1')", shadowOf(svg.mapView).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, steps.previousButton.getVisibility());

        steps.nextButton.performClick();
        assertTrue(app.stateModel.getPendingAction().getValue().getBoolean("is_final_leg"));
        // On the final step next is hidden and restart shown. Previous then moves back one page,
        // and restart puts both the pager and the indicator on page 0.
        assertEquals(View.GONE, steps.nextButton.getVisibility());
        assertEquals(View.VISIBLE, steps.restartButton.getVisibility());

        steps.previousButton.performClick();
        assertEquals(1, steps.stepPager.getCurrentItem());
        steps.restartButton.performClick();
        assertEquals(0, steps.stepPager.getCurrentItem());
        assertEquals(0, steps.pageIndicator.getSelection());

        app.goBack();
        // Going back from the step-through tells the SVG map to show the whole route again and
        // brings goCard back.
        assertEquals("javascript:Melvovio.Map.returnToRoute()", shadowOf(svg.mapView).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, svg.goCard.getVisibility());
    }
}
