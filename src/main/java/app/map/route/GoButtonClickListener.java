package app.map.route;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.components.AppComponents;

/**
 * Opens the route card for the chosen ends; shared by both maps.
 */
public final class GoButtonClickListener implements View.OnClickListener {
    public final Fragment fragment;

    public GoButtonClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppComponents.bottomSheetHolder.showRoutePreview();
    }
}
