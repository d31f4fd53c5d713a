package app.map.route;

import android.view.View;

import app.core.components.AppComponents;

/**
 * Switches from the SVG map to the street map.
 */
public final class SwitchButtonClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    public SwitchButtonClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppComponents.bottomSheetHolder.switchToGoogleMap();
    }
}
