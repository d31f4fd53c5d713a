package app.map.route;

import android.view.View;

import app.core.components.AppComponents;

/**
 * Opens the route card for the chosen ends.
 */
public final class GoButtonClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    public GoButtonClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppComponents.bottomSheetHolder.showRoutePreview();
    }
}
