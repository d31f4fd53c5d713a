/*
 * A static AsyncTask fetches the RoutePreferences singleton off the main thread. onPostExecute, on
 * the main thread, stores it in the preferences field of the callback. That callback must be a
 * RouteViewModel.
 */
package app.map.bridge;

import android.os.AsyncTask;

import app.model.RoutePreferences;
import app.route.RouteViewModel;

/**
 * Loads the route preferences and hands them to RouteViewModel.
 */
public class CirculatorDataLoader {

    public static CirculatorDataLoader instance;

    public static class LoadTask extends AsyncTask {
        public final BuildFlags.CirculatorCallback callback;

        public LoadTask(BuildFlags.CirculatorCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return RoutePreferences.getInstance();
        }

        @Override
        public void onPostExecute(Object o) {
            ((RouteViewModel) callback).preferences = (RoutePreferences) o;
        }
    }
}
