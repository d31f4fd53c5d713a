package app.routing.stepthrough;

import androidx.lifecycle.Observer;

import app.DeviceUtils;

public final class SlideOffsetObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        Float offset = (Float) s;
        owner.updateStatusBarForSheet(offset);
        float slideOffset = offset;
        if (slideOffset >= 0.0F) {
            owner.routeText.setScaleX(0.75F + 0.25F * slideOffset);
            owner.routeText.setScaleY(0.75F + 0.25F * slideOffset);
            owner.routeText.setPivotX(0.0F);
            if (DeviceUtils.isRtl()) {
                owner.routeText.setPivotX(owner.routeText.getWidth());
            }

            if (slideOffset < 0.05) {
                owner.timePickerPanel.setAlpha(0.0F);
                owner.shimmerView.setAlpha(0.0F);
            } else {
                owner.timePickerPanel.setAlpha(1.0F);
                owner.shimmerView.setAlpha(1.0F);
            }
        }

        owner.adjustShimmerForSlide(offset);
    }

    public SlideOffsetObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
