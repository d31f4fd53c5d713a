/*
 * Packages a route lookup between two named places as a Runnable, so an executor can trigger it
 * later.
 */
package app.route;

import app.network.TransitNetwork;

public final class InvokeTask implements Runnable {
    public final MapStateViewModel viewModel;
    public final TransitNetwork router;
    public final String startName;
    public final String endName;

    /**
     * Passes the names fixed at construction, so every run repeats the same lookup.
     */
    @Override
    public final void run() {
        viewModel.findRoute(this.startName, this.endName);
    }

    public InvokeTask(MapStateViewModel viewModel, TransitNetwork router, String startName, String endName) {
        this.viewModel = viewModel;
        this.router = router;
        this.startName = startName;
        this.endName = endName;
    }
}
