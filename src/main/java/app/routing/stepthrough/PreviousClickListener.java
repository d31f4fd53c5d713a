/*
 * Moves the step pager back one card when Previous is clicked and logs the interaction to Firebase
 * analytics.
 */
package app.routing.stepthrough;

import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

public final class PreviousClickListener implements View.OnClickListener {

    public final RouteStepPagerFragment stepFragment;

    @Override
    public final void onClick(View it) {
        // On the first card (index 0), the click neither moves the pager nor logs an event.
        if (stepFragment.stepPager.getCurrentItem() > 0) {
            stepFragment.stepPager.setCurrentItem(stepFragment.stepPager.getCurrentItem() - 1);
            AnalyticsManager.getInstance().logEventToFirebase(
                    "CardView_StepByStep_Previous", "interaction", "button");
        }
    }

    public PreviousClickListener(RouteStepPagerFragment fragment) {
        this.stepFragment = fragment;
    }
}
