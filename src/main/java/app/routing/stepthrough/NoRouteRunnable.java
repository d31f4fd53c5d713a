package app.routing.stepthrough;

import android.view.View;

import com.melvovio.torontosubway.R;

public final class NoRouteRunnable implements Runnable {

    public final JourneyResultFragment owner;

    @Override
    public final void run() {
        if (owner.getContext() != null) {
            try {
                owner.schematicAdapter.setRoute(null);
                owner.routePreview.setVisibility(View.GONE);
                owner.routeMinText.setVisibility(View.GONE);
                owner.routeChangeText.setVisibility(View.GONE);
                owner.failureLayout.setVisibility(View.VISIBLE);
                owner.failureTitle.setText(R.string.journey_failure_no_route_title);
                owner.failureInfo.setText(R.string.journey_failure_no_route_info);
                owner.failureImage.setImageResource(R.drawable.icon_no_route);
                owner.failureOffline.setVisibility(View.GONE);
                owner.adjustPeekHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NoRouteRunnable(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
