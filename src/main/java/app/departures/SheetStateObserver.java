/*
 * Reacts to bottom sheet state changes by restoring the fragment's status bar style, re-applying
 * the current slide offset and refreshing the station when the sheet comes back from hidden.
 */
package app.departures;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.DeviceUtils;

public final class SheetStateObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        // Values must be Integer sheet states; anything else throws ClassCastException.
        int state = ((Integer) obj).intValue();
        // Only non-expanded states restore the fragment's normal light or dark status bar, and
        // only while the fragment is attached to an activity.
        if (state != BottomSheetBehavior.STATE_EXPANDED && fragment.getActivity() != null) {
            if (fragment.isLightStatusBar) {
                DeviceUtils.setLightStatusBar(fragment.getActivity().getWindow());
            } else {
                DeviceUtils.setDarkStatusBar(fragment.getActivity().getWindow());
            }
        }
        // Replays the latest slide offset so views tied to the slide stay in step with the new
        // state.
        fragment.onPanelSlide(fragment.stationViewModel.getSlideOffset().getValue());
        // The previous state must be read before sheetState is overwritten, or the check below
        // could never tell that the sheet has just left STATE_HIDDEN.
        int previousState = fragment.sheetState;
        fragment.sheetState = state;
        // Refresh once the sheet leaves the hidden state
        if (previousState == BottomSheetBehavior.STATE_HIDDEN && previousState != fragment.sheetState) {
            fragment.updateSelectedStation();
        }
    }

    public SheetStateObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
