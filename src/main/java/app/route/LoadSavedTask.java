/*
 * Reads the saved stations from the store and publishes them; postValue lets this run on a
 * background thread.
 */
package app.route;

import app.storage.SavedStationStore;

public final class LoadSavedTask implements Runnable {
    public final MapStateViewModel viewModel;

    @Override
    public final void run() {
        viewModel.savedStations.
            postValue(
                    SavedStationStore.getInstance().getStations(viewModel.getApplication()));
    }

    public LoadSavedTask(MapStateViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
