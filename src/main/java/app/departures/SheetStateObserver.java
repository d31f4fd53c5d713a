package app.departures;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.DeviceUtils;

import java.util.Objects;

public final class SheetStateObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        StationFragment stationFragment = this.fragment;
        int state = ((Integer) obj).intValue();
        Objects.requireNonNull(stationFragment);
        if (state != BottomSheetBehavior.STATE_EXPANDED && stationFragment.getActivity() != null) {
            if (stationFragment.isLightStatusBar) {
                DeviceUtils.setLightStatusBar(stationFragment.getActivity().getWindow());
            } else {
                DeviceUtils.setDarkStatusBar(stationFragment.getActivity().getWindow());
            }
        }
        stationFragment.onPanelSlide(stationFragment.stationViewModel.getSlideOffset().getValue());
        int previousState = stationFragment.maxDepartures;
        stationFragment.maxDepartures = state;
        // Refresh once the sheet leaves the hidden state
        if (previousState == BottomSheetBehavior.STATE_HIDDEN && previousState != stationFragment.maxDepartures) {
            stationFragment.updateSelectedStation();
        }
    }

    public SheetStateObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
