/*
 * Handles the refresh button: while the station card is active it resets the idle timer, records
 * the refresh time and starts the refresh icon spinning.
 */
package app.departures;

import android.view.View;

import app.DeviceUtils;
import app.log.AppLog;

public final class RefreshClickListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        // Taps while the card is inactive do nothing.
        if (fragment.stationViewModel.isActive()) {
            fragment.stationViewModel.idleTimer.reset();
            fragment.lastUpdateMillis = System.currentTimeMillis();
            fragment.startSpin(fragment.refreshImage);
            // When online this branch only writes two debug log lines and requests nothing.
            if (DeviceUtils.isOnline(fragment.getContext())) {
                AppLog.debug(DepartureViewModel.TAG, "getDepartures");
                AppLog.debug(DepartureViewModel.TAG, "Departures disabled");
            }
        }
    }

    public RefreshClickListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
