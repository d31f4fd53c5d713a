/*
 * Advances the step pager by one card when Next is clicked and logs the interaction to Firebase
 * analytics.
 */
package app.routing.stepthrough;

import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

public final class NextClickListener implements View.OnClickListener {

    public final RouteStepPagerFragment stepFragment;

    @Override
    public final void onClick(View it) {
        RouteStepPagerFragment fragment = stepFragment;
        // The last index is getCount() - 1, so on the final card nothing moves and nothing is
        // logged; with 5 cards, index 4 is the end.
        if (fragment.stepPager.getCurrentItem() < fragment.pagerAdapter.getCount() - 1) {
            fragment.stepPager.setCurrentItem(fragment.stepPager.getCurrentItem() + 1);
            AnalyticsManager.getInstance().logEventToFirebase(
                    "CardView_StepByStep_Next", "interaction", "button");
        }

    }

    public NextClickListener(RouteStepPagerFragment fragment) {
        this.stepFragment = fragment;
    }
}
