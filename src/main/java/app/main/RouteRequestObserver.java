package app.main;

import android.util.Pair;

import androidx.lifecycle.Observer;

import app.model.StationRef;
import app.route.RouteViewModel;

/**
 * Selects the stations of a route asked for by name (MapStateViewModel.findRoute) as the trip's ends.
 */
public final class RouteRequestObserver implements Observer<Pair<String, String>> {
    public final RouteViewModel routeModel;

    public RouteRequestObserver(RouteViewModel routeModel) {
        this.routeModel = routeModel;
    }

    @Override
    public void onChanged(Pair<String, String> request) {
        RouteViewModel.RouteEndpoints endpoints = new RouteViewModel.RouteEndpoints();
        endpoints.from = new StationRef(request.first);
        endpoints.to = new StationRef(request.second);
        routeModel.getSelection().setValue(endpoints);
    }
}
