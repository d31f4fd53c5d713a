/*
 * An AsyncTask that reads network.json through MapFileStore off the main thread. onPostExecute
 * passes the text, with the callback as a RouteViewModel, to a ParseRouteTask. The shared
 * instance's executor runs that task.
 */
package app.map.bridge;

import android.content.Context;
import android.os.AsyncTask;

import app.route.ParseRouteTask;
import app.route.RouteViewModel;
import app.util.Log2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads the bundled rail network and hands it to RouteViewModel to be parsed.
 */
public class RailDataLoader {
    public static final String TAG = "RailDataLoader";
    public static final String NETWORK_FILE = "network.json";

    public static RailDataLoader instance;

    /**
     * A single thread, so parse tasks run one at a time in the order submitted.
     */
    public final Executor parseExecutor = Executors.newSingleThreadExecutor();

    public static class LoadTask extends AsyncTask {
        public final BuildFlags.RailCallback callback;

        public LoadTask(BuildFlags.RailCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Context context = (Context) objects[0];
            try {
                // A read error is logged and gives null, and that null is still passed on to
                // ParseRouteTask.
                return MapFileStore.getInstance().readAsset(context, NETWORK_FILE);
            } catch (Exception e) {
                Log2.error(TAG, "Error reading the network", e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // Reads the executor through the static instance, so instance must be set before a
            // task finishes.
            instance.parseExecutor.execute(new ParseRouteTask((RouteViewModel) callback, (String) o));
        }
    }
}
