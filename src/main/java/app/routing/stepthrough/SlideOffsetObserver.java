/*
 * Reacts to each sheet slide offset by updating the status bar, scaling the route title and
 * showing or hiding the time picker and shimmer. It then passes the offset on for the shimmer
 * adjustment.
 */
package app.routing.stepthrough;

import androidx.lifecycle.Observer;

import app.DeviceUtils;

public final class SlideOffsetObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        JourneyResultFragment fragment = owner;
        Float offset = (Float) s;
        fragment.updateStatusBarForSheet(offset);
        float slideOffset = offset;
        // A negative offset skips the scaling and alpha steps, but it still reaches the status bar
        // and shimmer calls.
        if (slideOffset >= 0.0F) {
            // Scale grows from 0.75 at offset 0 to 1.0 at offset 1; at 0.5 it is 0.875.
            fragment.routeText.setScaleX(0.75F + 0.25F * slideOffset);
            fragment.routeText.setScaleY(0.75F + 0.25F * slideOffset);
            fragment.routeText.setPivotX(0.0F);
            // The pivot sits on the text's leading edge: x 0 in left-to-right layouts, and its
            // full width in right-to-left ones.
            if (DeviceUtils.isRtl()) {
                fragment.routeText.setPivotX(fragment.routeText.getWidth());
            }

            // Below 0.05, the panel and shimmer are fully transparent; from 0.05 upward, they are
            // fully opaque, with no fade in between.
            if (slideOffset < 0.05) {
                fragment.timePickerPanel.setAlpha(0.0F);
                fragment.shimmerView.setAlpha(0.0F);
            } else {
                fragment.timePickerPanel.setAlpha(1.0F);
                fragment.shimmerView.setAlpha(1.0F);
            }
        }

        fragment.adjustShimmerForSlide(offset);
    }

    public SlideOffsetObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
