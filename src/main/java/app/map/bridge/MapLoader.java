/*
 * An AsyncTask that asks MapFileStore for the map zip, using the Context passed as its first
 * argument. The map id is that file name with its extension cut off. onPostExecute hands the id,
 * or null, to a MapFileLoadedListener on the main thread.
 */
package app.map.bridge;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import app.util.Log2;

/**
 * Finds the map file that ships with the app in its "map" folder, and reports the map's id.
 */
public class MapLoader {
    public static final String TAG = "MapLoader";

    public static MapLoader instance;

    public interface MapFileLoadedListener {
        void onMapLoadedFromFile(@Nullable String mapId);
    }

    public static class MapFileTask extends AsyncTask {
        public final MapFileLoadedListener listener;

        public MapFileTask(MapFileLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                String zipName = MapFileStore.getInstance().findMapZip((Context) objects[0]);
                // The last four characters are dropped, so "subway.zip" gives the id "subway". No
                // zip found, or an exception, gives null.
                return zipName == null ? null : zipName.substring(0, zipName.length() - ".zip".length());
            } catch (Exception e) {
                Log2.error(TAG, "Error finding the map", e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // The listener receives null whenever no map was found.
            listener.onMapLoadedFromFile((String) o);
        }
    }
}
