package app.routing.stepthrough;

import androidx.lifecycle.Observer;

public final class PageIndicatorObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        Integer height = (Integer) s;
        owner.onPeekHeightChanged(height.intValue());
        Float offset = owner.mapViewModel.getSlideOffset().getValue();
        owner.adjustShimmerForSlide(offset);
    }

    public PageIndicatorObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
