/*
 * Removes one station from the saved stations record by loading the stored JSON array, removing
 * the name and saving the array back. It then republishes the saved station list.
 */
package app.route;

import android.app.Application;

import app.storage.SavedStationStore;
import util.StringUtils;
import app.util.Log2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @brief Runnable class to remove stations from the saved stations record in the background
 *
 */
public final class RemoveSavedTask implements Runnable {
    public final MapStateViewModel viewModel;
    public final String stationName;

    @Override
    public final void run() {
        // A null name does nothing, not even a republish.
        if (stationName != null) {
            SavedStationStore store = SavedStationStore.getInstance();
            Application application = viewModel.getApplication();
            StringUtils.logJoined("remove = ", stationName, SavedStationStore.TAG);
            try {
                JSONArray jsArray = store.load(application);
                store.remove(jsArray, stationName);
                store.save(application, jsArray);
                // The array is loaded a second time only to log what was stored.
                Log2.debug(SavedStationStore.TAG, "saved = " + store.load(application).toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // This runs even after a JSONException, so observers receive the store's current
            // contents whether or not the removal was saved.
            viewModel.getSavedStations().
                    postValue(
                            SavedStationStore.getInstance().getStations(viewModel.getApplication()));
        }
    }

    public RemoveSavedTask(MapStateViewModel viewModel, String stationName) {
        this.viewModel = viewModel;
        this.stationName = stationName;
    }
}
