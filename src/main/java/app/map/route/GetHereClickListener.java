/*
 * On a tap, asks the activity-scoped map state model to check the device's location settings,
 * handing it the transit network that the route model currently holds.
 */
package app.map.route;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.route.MapStateViewModel;
import app.route.RouteViewModel;

/**
 * Looks the rider's location up, to find the nearest station; shared by both maps.
 */
public final class GetHereClickListener implements View.OnClickListener {
    public final Fragment fragment;

    public GetHereClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Scoping the provider to the activity rather than the fragment returns the same model
        // instances as any other owner asking the same activity.
        ViewModelProvider provider = new ViewModelProvider(fragment.requireActivity());
        RouteViewModel routeModel = provider.get(RouteViewModel.class);
        provider.get(MapStateViewModel.class).checkLocationSettings(fragment.requireActivity(), routeModel.getClusters().getValue());
    }
}
