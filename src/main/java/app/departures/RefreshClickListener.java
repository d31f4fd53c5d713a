package app.departures;

import android.view.View;

import app.DeviceUtils;
import app.log.AppLog;

import java.util.Objects;

public final class RefreshClickListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        StationFragment stationFragment = this.fragment;
        if (stationFragment.stationViewModel.isActive()) {
            stationFragment.stationViewModel.idleTimer.reset();
            stationFragment.lastUpdateMillis = System.currentTimeMillis();
            stationFragment.startSpin(stationFragment.refreshImage);
            if (DeviceUtils.isOnline(stationFragment.getContext())) {
                DepartureViewModel departureViewModel = stationFragment.selectionViewModel;
                stationFragment.getContext();
                String identifier = stationFragment.selectionViewModel.lines.code;
                Objects.requireNonNull(departureViewModel);
                AppLog.debug(DepartureViewModel.TAG, "getDepartures");
                AppLog.debug(DepartureViewModel.TAG, "Departures disabled");
            }
        }
    }

    public RefreshClickListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
