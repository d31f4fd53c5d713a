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
        StationFragment stationFragment = this.fragment;
        if (stationFragment.stationViewModel.isActive()) {
            stationFragment.stationViewModel.idleTimer.reset();
            String displayName = stationFragment.selectionViewModel.lines.getName();
            String str = stationFragment.selectionViewModel.lines.code;
            PointOfInterest pointOfInterest = stationFragment.selectionViewModel.station;
            String name = pointOfInterest != null ? pointOfInterest.getName() : displayName;
            if (stationFragment.selectionViewModel.station != null) {
                str = stationFragment.selectionViewModel.station.getId();
            }
            ShortcutItem shortcut = new ShortcutItem(str, name, stationFragment.selectionViewModel.lines.code);
            stationFragment.shortcutStore.add(shortcut);
            stationFragment.updateShortcutIcon();
            stationFragment.updateShortcutButton(Boolean.TRUE);
            Bundle bundle = new Bundle();
            bundle.putString("identifier", stationFragment.selectionViewModel.lines.code);
            AnalyticsManager.getInstance().logEventToFirebase("CardView_StationInfo_Boards_AddShortcut", bundle);
        }
    }

    public AddShortcutListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
