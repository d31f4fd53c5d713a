/*
 * Starts the try-again spinner and stops all spin animations straight away if the device is
 * offline.
 */
package app.departures;

import android.view.View;

import app.DeviceUtils;

public final class RetryClickListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.startSpin(fragment.tryAgainImage);
        if (!DeviceUtils.isOnline(fragment.getContext())) {
            fragment.finishSpinAnimations();
        }
    }

    public RetryClickListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
