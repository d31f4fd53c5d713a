package app.main;

import androidx.lifecycle.Observer;

import app.departures.StationFragment;
import app.route.RouteViewModel;

/**
 * Follows the chosen ends: with both, the route is planned (and the route card shows it); otherwise
 * the route card closes and the station card shows the one end chosen, or closes when none is.
 */
public final class SelectionObserver implements Observer<RouteViewModel.RouteEndpoints> {
    public final BottomSheetHolder holder;

    public SelectionObserver(BottomSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(RouteViewModel.RouteEndpoints endpoints) {
        if (endpoints.from != null && endpoints.to != null) {
            holder.routeModel.calculateRoute();
            return;
        }
        holder.hideRoutePreview();
        StationFragment stationCard = (StationFragment) holder.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.STATION_CARD);
        if (stationCard != null) {
            stationCard.updateSelectedStation();
        }
    }
}
