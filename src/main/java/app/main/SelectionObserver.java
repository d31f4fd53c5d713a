package app.main;

import androidx.lifecycle.Observer;

import app.departures.StationFragment;
import app.route.RouteViewModel;

/**
 * Brings the station card up to date with the chosen ends: it shows the one end chosen, and closes
 * when none is.
 */
public final class SelectionObserver implements Observer<RouteViewModel.RouteEndpoints> {
    public final BottomSheetHolder holder;

    public SelectionObserver(BottomSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(RouteViewModel.RouteEndpoints endpoints) {
        StationFragment stationCard = (StationFragment) holder.getSupportFragmentManager().findFragmentByTag(BottomSheetHolder.STATION_CARD);
        if (stationCard != null) {
            stationCard.updateSelectedStation();
        }
    }
}
