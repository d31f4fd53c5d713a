package app.map.route;

import android.view.View;

import app.route.MapStateViewModel;
import app.route.RouteViewModel;

/**
 * Looks the rider's location up, to find the nearest station to start from.
 */
public final class GetHereClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    public GetHereClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MapStateViewModel stateModel = fragment.stateModel;
        RouteViewModel clusterModel = fragment.clusterModel;
        MapButtonHelper.updateGetHere(fragment.getResources(), stateModel, fragment.getHereCard, true);
        stateModel.checkLocationSettings(fragment.getActivity(), clusterModel.getClusters().getValue());
    }
}
