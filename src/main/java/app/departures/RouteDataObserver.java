/*
 * Re-reads the selected station whenever the observed route data changes, ignoring the new value
 * itself.
 */
package app.departures;

import androidx.lifecycle.Observer;

public final class RouteDataObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        fragment.updateSelectedStation();
    }

    public RouteDataObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
