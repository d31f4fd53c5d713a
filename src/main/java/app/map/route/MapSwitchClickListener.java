package app.map.route;

import android.view.View;

import app.core.components.AppComponents;

/**
 * Switches from the street map back to the SVG map.
 */
public final class MapSwitchClickListener implements View.OnClickListener {
    public final GoogleMapFragment fragment;

    public MapSwitchClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppComponents.bottomSheetHolder.switchToSvgMap(null, true);
    }
}
