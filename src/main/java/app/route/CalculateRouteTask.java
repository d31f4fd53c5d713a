/*
 * Computes one route for the currently selected endpoints and publishes it as the route list. It
 * is meant to run off the main thread, as calculateRoute does.
 */
package app.route;

import app.model.JourneyResult;
import app.util.Log2;

import java.util.ArrayList;

/**
 * @brief Runnable class to execute to calculate a route
 *
 */
public final class CalculateRouteTask implements Runnable {
    public final RouteViewModel viewModel;

    @Override
    public final void run() {
        try {
            // The list holds zero or one route, so a null route still publishes an empty list.
            ArrayList<JourneyResult> routeSet = new ArrayList<>();
            JourneyResult route = viewModel.buildRoute(
                            viewModel.getSelection().getValue().from,
                            viewModel.getSelection().getValue().to);
            if (route != null) {
                routeSet.add(route);
            }
            Log2.debug(RouteViewModel.TAG, "calculateOfflineRoute route = " + route);
            viewModel.getRoutes().postValue(routeSet);

        } catch (Exception ex) {
            // A null selection value throws above and lands here, so routes keeps its previous
            // value.
            ex.printStackTrace();
        }
    }

    public CalculateRouteTask(RouteViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
