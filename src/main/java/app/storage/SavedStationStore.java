/*
 * Stores saved station names as a JSON array string in private preferences, through one shared
 * instance. load and save read and write the whole array, while remove edits an array in place, so
 * callers load, remove and then save.
 */
package app.storage;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * @brief the rider's saved stations: their codes as a JSON array in the app's preferences
 *
 */
public class SavedStationStore {
    public static final String TAG = "SavedStationStore";
    public static final String PREFERENCES = "saved_stations";
    public static final String KEY = "stations";

    private static final SavedStationStore INSTANCE = new SavedStationStore();

    public static SavedStationStore getInstance() {
        return INSTANCE;
    }

    public JSONArray load(Application application) throws JSONException {
        return new JSONArray(application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, "[]"));
    }

    public void save(Application application, JSONArray stations) {
        application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, stations.toString()).apply();
    }

    public void remove(JSONArray stations, String stationName) {
        // Walks backwards so that removing an entry does not shift the ones still to be checked;
        // every match goes, so [A, B, A] without A becomes [B].
        for (int i = stations.length() - 1; i >= 0; i--) {
            // optString gives an empty string for a missing item, and stationName must not be null
            // since equals is called on it.
            if (stationName.equals(stations.optString(i))) {
                stations.remove(i);
            }
        }
    }

    public ArrayList<String> getStations(Application application) {
        ArrayList<String> stations = new ArrayList<>();
        try {
            JSONArray saved = load(application);
            for (int i = 0; i < saved.length(); i++) {
                stations.add(saved.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stations;
    }
}
