/*
 * Whenever the observed service data changes, syncs the shortcut button with the card state,
 * refreshes the shortcut icon and recalculates the info panel height.
 */
package app.departures;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ServiceMapObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        // The button shows its expanded form only when the card state is known and equals
        // STATE_EXPANDED; a null state counts as not expanded.
        if (fragment.stationViewModel.getStationCardState().getValue() != null && fragment.stationViewModel.getStationCardState().getValue() == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.updateShortcutButton(Boolean.TRUE);
        } else {
            fragment.updateShortcutButton(Boolean.FALSE);
        }
        fragment.updateShortcutIcon();
        fragment.updateInfoPanelHeight();
    }

    public ServiceMapObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
