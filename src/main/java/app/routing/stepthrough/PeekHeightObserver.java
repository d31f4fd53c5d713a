/*
 * Ignores the emitted value; any change makes the step pager recompute its peek height, sheet
 * height and pager margin.
 */
package app.routing.stepthrough;

import androidx.lifecycle.Observer;

public final class PeekHeightObserver implements Observer {

    public final RouteStepPagerFragment stepFragment;

    @Override
    public final void onChanged(Object it) {
        stepFragment.updatePeekHeight();
    }

    public PeekHeightObserver(RouteStepPagerFragment fragment) {
        this.stepFragment = fragment;
    }
}
