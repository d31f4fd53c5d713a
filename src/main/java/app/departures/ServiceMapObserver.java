package app.departures;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;

public final class ServiceMapObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        StationFragment stationFragment = this.fragment;
        HashMap hashMap = (HashMap) obj;
        if (stationFragment.stationViewModel.getStationCardState().getValue() != null && stationFragment.stationViewModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_EXPANDED) {
            stationFragment.updateShortcutButton(Boolean.TRUE);
        } else {
            stationFragment.updateShortcutButton(Boolean.FALSE);
        }
        stationFragment.updateShortcutIcon();
        stationFragment.updateInfoPanelHeight();
    }

    public ServiceMapObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
