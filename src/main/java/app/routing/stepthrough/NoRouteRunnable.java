/*
 * Switches the journey result sheet into its no-route state. It clears the schematic route, hides
 * the preview, duration and change texts, and shows the failure panel with the no-route title,
 * text and icon. The offline hint inside that panel is hidden, and then the sheet's peek height is
 * readjusted to fit the new content.
 */
package app.routing.stepthrough;

import android.view.View;

import com.melvovio.torontosubway.R;

public final class NoRouteRunnable implements Runnable {

    public final JourneyResultFragment owner;

    @Override
    public final void run() {
        JourneyResultFragment fragment = owner;
        // A fragment without a context is skipped entirely, and any exception from the view
        // updates is printed rather than thrown.
        if (fragment.getContext() != null) {
            try {
                fragment.schematicAdapter.setRoute(null);
                fragment.routePreview.setVisibility(View.GONE);
                fragment.routeMinText.setVisibility(View.GONE);
                fragment.routeChangeText.setVisibility(View.GONE);
                fragment.failureLayout.setVisibility(View.VISIBLE);
                fragment.failureTitle.setText(R.string.journey_failure_no_route_title);
                fragment.failureInfo.setText(R.string.journey_failure_no_route_info);
                fragment.failureImage.setImageResource(R.drawable.icon_no_route);
                fragment.failureOffline.setVisibility(View.GONE);
                fragment.adjustPeekHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NoRouteRunnable(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
