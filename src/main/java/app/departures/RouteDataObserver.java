package app.departures;

import androidx.lifecycle.Observer;

import app.network.TransitNetwork;

public final class RouteDataObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        StationFragment stationFragment = this.fragment;
        TransitNetwork transitNetwork = (TransitNetwork) obj;
        stationFragment.updateSelectedStation();
    }

    public RouteDataObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
