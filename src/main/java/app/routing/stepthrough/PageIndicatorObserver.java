/*
 * Passes a new peek height to the journey result fragment, then reapplies its shimmer using the
 * map's current slide offset, which LiveData returns as null if it was never set.
 */
package app.routing.stepthrough;

import androidx.lifecycle.Observer;

public final class PageIndicatorObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        JourneyResultFragment fragment = owner;
        Integer height = (Integer) s;
        fragment.onPeekHeightChanged(height.intValue());
        Float offset = fragment.mapViewModel.getSlideOffset().getValue();
        fragment.adjustShimmerForSlide(offset);
    }

    public PageIndicatorObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
