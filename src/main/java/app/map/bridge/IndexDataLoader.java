/*
 * An AsyncTask that builds a StationIndex off the main thread. onPostExecute stores it in the
 * index field of the callback. That callback must be a RouteViewModel.
 */
package app.map.bridge;

import android.os.AsyncTask;

import app.model.StationIndex;
import app.route.RouteViewModel;

/**
 * Makes the station index and hands it to RouteViewModel.
 */
public class IndexDataLoader {

    public static IndexDataLoader instance;

    public static class LoadTask extends AsyncTask {
        public final BuildFlags.IndexCallback callback;

        public LoadTask(BuildFlags.IndexCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return new StationIndex();
        }

        @Override
        public void onPostExecute(Object o) {
            ((RouteViewModel) callback).index = (StationIndex) o;
        }
    }
}
