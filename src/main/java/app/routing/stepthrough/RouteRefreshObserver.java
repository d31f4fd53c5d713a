/*
 * On every change of an observed lifecycle value, rebuilds the journey fragment's route views. The
 * new value is ignored, and any exception from the rebuild is printed.
 */
package app.routing.stepthrough;

import androidx.lifecycle.Observer;

public final class RouteRefreshObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        JourneyResultFragment fragment = owner;

        try {
            fragment.setupRouteViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RouteRefreshObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
