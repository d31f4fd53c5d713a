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
        if (fragment.stationViewModel.isActive()) {
            fragment.stationViewModel.idleTimer.reset();
            String displayName = fragment.selectionViewModel.lines.getName();
            String str = fragment.selectionViewModel.lines.code;
            PointOfInterest pointOfInterest = fragment.selectionViewModel.station;
            String name = pointOfInterest != null ? pointOfInterest.getName() : displayName;
            if (fragment.selectionViewModel.station != null) {
                str = fragment.selectionViewModel.station.getId();
            }
            ShortcutItem shortcut = new ShortcutItem(str, name, fragment.selectionViewModel.lines.code);
            fragment.shortcutStore.add(shortcut);
            fragment.updateShortcutIcon();
            fragment.updateShortcutButton(Boolean.TRUE);
            Bundle bundle = new Bundle();
            bundle.putString("identifier", fragment.selectionViewModel.lines.code);
            AnalyticsManager.getInstance().logEventToFirebase("CardView_StationInfo_Boards_AddShortcut", bundle);
        }
    }

    public AddShortcutListener(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
