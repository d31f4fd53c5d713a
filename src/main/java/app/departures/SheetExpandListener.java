/*
 * Handles the boards button on the station card: logs an analytics event for the stop, then asks
 * the shared station bottom sheet to expand.
 */
package app.departures;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.analytics.AnalyticsManager;

import app.core.components.AppComponents;
import app.main.BottomSheetHolder;

public final class SheetExpandListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("interaction", "button");
        // Reads the stop code before anything else, so a stop must already be selected when this
        // button is tapped.
        bundle.putString("identifier", fragment.selectionViewModel.stop.code);
        AnalyticsManager.getInstance().logEventToFirebase("CardView_StationInfo_Boards", bundle);
        // The station sheet is reached through the app-wide bottom sheet holder, not through this
        // fragment.
        BottomSheetBehavior bottomSheetBehavior = ((BottomSheetHolder) AppComponents.bottomSheetHolder).stationSheet;
        // Expand the sheet unless it is hidden
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public SheetExpandListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
