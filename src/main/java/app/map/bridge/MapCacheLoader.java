/*
 * An AsyncTask that has MapFileStore copy the bundled groupings, using the Context passed as its
 * first argument. It reports success as a Boolean.
 */
package app.map.bridge;

import android.content.Context;
import android.os.AsyncTask;

import app.util.Log2;

/**
 * Copies the bundled station groupings into the app's map folder, where ClusterGroupLoader reads them.
 */
public class MapCacheLoader {
    public static final String TAG = "MapCacheLoader";

    public static MapCacheLoader instance;

    public static class LoadTask extends AsyncTask {
        public final BuildFlags.MapFragmentRef callback;

        public LoadTask(BuildFlags.MapFragmentRef callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Any exception is logged and turned into FALSE, so a failed copy never throws out of
            // the background thread.
            try {
                MapFileStore.getInstance().copyBundledGroupings((Context) objects[0]);
                return Boolean.TRUE;
            } catch (Exception e) {
                Log2.error(TAG, "Error copying the map files", e);
                return Boolean.FALSE;
            }
        }
    }
}
