package app.map.route;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.components.AppComponents;
import util.StringUtils;

/**
 * Opens the route card for the chosen ends, and from the route card its step-through; shared by both maps.
 */
public final class GoButtonClickListener implements View.OnClickListener {
    public final Fragment fragment;

    public GoButtonClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (StringUtils.isActiveFragment(AppComponents.bottomSheetHolder.stateModel, "route")) {
            AppComponents.bottomSheetHolder.showStepThrough();
        } else {
            AppComponents.bottomSheetHolder.showRoutePreview();
        }
    }
}
