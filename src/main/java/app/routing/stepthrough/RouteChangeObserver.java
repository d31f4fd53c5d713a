/*
 * Ignores the emitted value and has the journey result fragment refresh its route on every change.
 */
package app.routing.stepthrough;

import androidx.lifecycle.Observer;

public final class RouteChangeObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        JourneyResultFragment fragment = owner;
        fragment.updateRoute();
    }

    public RouteChangeObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
