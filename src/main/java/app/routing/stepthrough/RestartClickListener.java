/*
 * Returns the step pager to its first card on every Restart click and logs the event, even when
 * card 0 is already showing.
 */
package app.routing.stepthrough;

import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

public final class RestartClickListener implements View.OnClickListener {

    public final RouteStepPagerFragment stepFragment;

    @Override
    public final void onClick(View it) {
        stepFragment.stepPager.setCurrentItem(0);
        AnalyticsManager.getInstance().logEventToFirebase("CardView_StepByStep_Restart");
    }

    public RestartClickListener(RouteStepPagerFragment stepFragment) {
        this.stepFragment = stepFragment;
    }
}
