package app.map.route;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.torontosubway.R;

import app.main.BottomSheetHolder;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;
import util.StringUtils;

/**
 * The map buttons of both maps: go, get here and the map switch.
 */
public final class MapButtonHelper {

    private MapButtonHelper() {
    }

    /**
     * The go button shows with both ends chosen until the step-through is on show; the get-here
     * button shows with only the destination chosen.
     */
    public static void updateButtons(Resources resources, MapStateViewModel stateModel, RouteViewModel routeModel, MaterialCardView goCard, MaterialCardView getHereCard) {
        boolean from = routeModel.getFromName() != null;
        boolean to = routeModel.getToName() != null;
        goCard.setVisibility(from && to && !StringUtils.isActiveFragment(stateModel, "stepthrough") ? View.VISIBLE : View.GONE);
        getHereCard.setVisibility(to && !from ? View.VISIBLE : View.GONE);
    }

    /**
     * The get-here button of either map is dimmed once the rider's location could not be found.
     */
    public static void updateGetHere(Resources resources, MapStateViewModel stateModel, MaterialCardView getHereCard, boolean streetMap) {
        boolean failed = stateModel.getLocationStatus().getValue() == MapStateViewModel.LocationStatus.FAILED;
        getHereCard.setAlpha(failed ? 0.5f : 1f);
    }

    /**
     * Shows the card for the ends chosen on the map: the route card with both, the station card with one.
     */
    public static void showSelectionDialog(Activity activity, RouteViewModel routeModel, MapStateViewModel stateModel) {
        BottomSheetHolder holder = (BottomSheetHolder) activity;
        if (StringUtils.isActiveFragment(stateModel, "stepthrough")) {
            return;
        }
        if (routeModel.getFromName() != null && routeModel.getToName() != null) {
            holder.showRoutePreview();
        } else if (routeModel.getFromName() != null || routeModel.getToName() != null) {
            holder.showPanel();
        } else {
            holder.hidePanel();
        }
    }

    /**
     * The map switch button stands above the get-here button while that shows.
     */
    public static void updateSwitch(Resources resources, MapStateViewModel stateModel, FloatingActionButton switchButton, MaterialCardView getHereCard) {
        switchButton.setTranslationY(getHereCard.getVisibility() == View.VISIBLE ? -resources.getDimension(R.dimen.map_button_offset) : 0f);
    }
}
