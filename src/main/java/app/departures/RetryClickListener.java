package app.departures;

import android.view.View;

import app.DeviceUtils;

public final class RetryClickListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        StationFragment stationFragment = this.fragment;
        stationFragment.startSpin(stationFragment.tryAgainImage);
        if (!DeviceUtils.isOnline(stationFragment.getContext())) {
            stationFragment.finishSpinAnimations();
        }
    }

    public RetryClickListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
