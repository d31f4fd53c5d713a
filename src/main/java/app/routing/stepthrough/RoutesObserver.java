/*
 * On each new list of available routes, the first route becomes the current route of the
 * fragment's plan view model, and then the fragment is refreshed. An empty list keeps the previous
 * route but still triggers the refresh.
 */
package app.routing.stepthrough;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.util.Log2;

import java.util.ArrayList;

public final class RoutesObserver implements Observer {

    public final JourneyResultFragment owner;

    @Override
    public final void onChanged(Object s) {
        JourneyResultFragment fragment = this.owner;
        ArrayList routes = (ArrayList) s;
        Log2.debug(JourneyResultFragment.TAG, "onAvailableRoutesUpdated size[" + routes.size() + "]");
        if (routes.size() > 0) {
            ((MutableLiveData) fragment.planViewModel.getRouteLive()).setValue(routes.get(0));
        }

        fragment.updateRoute();
    }

    public RoutesObserver(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
