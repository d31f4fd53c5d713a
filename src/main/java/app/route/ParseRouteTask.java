/*
 * Parses network data into a TransitNetwork, posts it to the clusters LiveData, and then starts
 * the map cache and station loaders.
 */
package app.route;

import app.network.NetworkParser;

/**
 * @brief Runnable class to parse network data in the background
 *
 */
public final class ParseRouteTask implements Runnable {
    public final RouteViewModel viewModel;
    public final String payload;

    @Override
    public final void run() {
        // A null payload does nothing, and a parse failure skips both loaders and leaves clusters
        // unchanged.
        if (payload != null) {
            try {
                viewModel.getClusters().postValue(new NetworkParser().parse(payload));
                viewModel.refreshCache();
                viewModel.loadStationsData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public ParseRouteTask(RouteViewModel viewModel, String payload) {
        this.viewModel = viewModel;
        this.payload = payload;
    }
}
