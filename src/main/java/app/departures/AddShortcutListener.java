/*
 * Adds the currently selected stop, or the point of interest chosen at it, as a shortcut when the
 * station card is active, then refreshes the shortcut icon and button and logs an analytics event
 * keyed by the stop code.
 */
package app.departures;

import android.os.Bundle;
import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

import app.model.PointOfInterest;
import app.shortcuts.ShortcutItem;

public final class AddShortcutListener implements View.OnClickListener {
    public final StationFragment fragment;

    @Override
    public final void onClick(View view) {
        // Taps are ignored while the station view model is not active; an accepted tap also resets
        // the idle timer.
        if (fragment.stationViewModel.isActive()) {
            fragment.stationViewModel.idleTimer.reset();
            String displayName = fragment.selectionViewModel.stop.getName();
            String str = fragment.selectionViewModel.stop.code;
            PointOfInterest pointOfInterest = fragment.selectionViewModel.poi;
            // A selected point of interest supplies both the shortcut's id and its display name;
            // otherwise the stop's code and name are used.
            String name = pointOfInterest != null ? pointOfInterest.getName() : displayName;
            if (fragment.selectionViewModel.poi != null) {
                str = fragment.selectionViewModel.poi.getId();
            }
            // The stop code is always passed as the third argument, even when the id comes from
            // the point of interest.
            ShortcutItem shortcut = new ShortcutItem(str, name, fragment.selectionViewModel.stop.code);
            fragment.shortcutStore.add(shortcut);
            fragment.updateShortcutIcon();
            fragment.updateShortcutButton(Boolean.TRUE);
            Bundle bundle = new Bundle();
            bundle.putString("identifier", fragment.selectionViewModel.stop.code);
            AnalyticsManager.getInstance().logEventToFirebase("CardView_StationInfo_Boards_AddShortcut", bundle);
        }
    }

    public AddShortcutListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
