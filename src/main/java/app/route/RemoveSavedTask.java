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
        if (stationName != null) {
            SavedStationStore store = SavedStationStore.getInstance();
            Application application = viewModel.getApplication();
            String tag = SavedStationStore.TAG;
            StringUtils.logJoined("remove = ", stationName, tag);
            try {
                JSONArray jsArray = store.load(application);
                store.remove(jsArray, stationName);
                store.save(application, jsArray);
                String str = "saved = " + store.load(application).toString();
                Log2.debug(tag, str);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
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
