/*
 * Loads the network cluster groupings on a background thread and parses them into the route view
 * model on the main thread. doInBackground looks for networkGroupings.json in the app-private
 * "map" directory. If the store reports no groupings file, it copies the groupings in first, then
 * returns the file text, or null. onPostExecute rebuilds the stations' clusterMap from the JSON
 * "clusters" object, one list of ClusterStation per key. The two steps share only the returned
 * string and the reference given to the constructor.
 */
package app.map.bridge;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import app.log.AppLog;
import app.util.Log2;
import app.route.RouteViewModel;
import app.station.ClusterStation;
import app.model.OfflineGroupingFactory;
import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterGroupLoader {
    public static final String TAG = "ClusterGroupLoader";

    public static ClusterGroupLoader instance;


    public static class ClusterLoadTask extends AsyncTask {

        /**
         * Held strongly for the task's lifetime. onPostExecute casts it to RouteViewModel, so the
         * object passed in must be one.
         */
        public final BuildFlags.MapFragmentRef routeViewModelRef;

        public ClusterLoadTask(BuildFlags.MapFragmentRef routeViewModelRef) {
            this.routeViewModelRef = routeViewModelRef;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // The first argument given to execute must be a Context. A null one makes the task
            // return null without touching any file.
            Context[] contexts = (Context[]) objects;

            Log2.i(TAG, "LoadClusterGroupsFromFile");

            String s = null;


            if (contexts[0] != null) {

                Log2.i(TAG, "LoadClusterGroupsFromFile != null");


                try {

                    File dir = contexts[0].getDir("map", Context.MODE_PRIVATE);
                    boolean hasGroupDir = false;

                    // The name is compiled as a regular expression for the store's search. Without
                    // a match, hasGroupDir stays false and nothing is copied or read.
                    File f = MapFileStore.getInstance().findFile(dir, Pattern.compile("networkGroupings.json"));

                    if (f != null && f.exists()) {

                        hasGroupDir = true;
                    }

                    if (hasGroupDir) {
                        Log2.i(TAG, "has cluster group file");

                        long startTime = System.currentTimeMillis();

                        // Copies only when the store reports no groupings file, so later runs read
                        // the existing one.
                        if (!MapFileStore.getInstance().hasGroupingsFile(contexts[0]))
                            MapFileStore.getInstance().copyClusterGroups(contexts[0]);

                        s = MapFileStore.getInstance().readClusterGroups(contexts[0]);

                        // The logged time covers the optional copy plus the read, in milliseconds.
                        long endTime = System.currentTimeMillis();
                        Log2.i(TAG, "Start: " + startTime);
                        Log2.i(TAG, "End: " + endTime);
                        Log2.i(TAG, "Time: " + (endTime - startTime));
                    }

                } catch (Exception e) {

                    // Any failure is only logged. s keeps the value it had, which is null unless
                    // the read had finished, and onPostExecute then leaves the old cluster map in
                    // place.
                    Log2.e(ClusterGroupLoader.TAG, StringUtils.startBuilder("Error opening ClusterGroups [").append(e.getMessage()).append("]").toString());
                    e.printStackTrace();
                }

            }

            return s;
        }

        @Override
        public void onPostExecute(Object o) {
            String s = (String) o;
            RouteViewModel viewModel = ((RouteViewModel) routeViewModelRef);

            // The stations container is created lazily, so a first load has somewhere to keep its
            // clusters.
            if (viewModel.stations == null) {
                viewModel.stations = OfflineGroupingFactory.create();
            }
            OfflineGroupingFactory stations = viewModel.stations;
            // A null result leaves any existing clusterMap untouched; a non-null one replaces it
            // wholesale.
            if (s != null) {
                AppLog.debug(OfflineGroupingFactory.TAG, "Cluster Group data " + s);
                stations.clusterMap = new HashMap<>();
                try {
                    JSONObject clusters = new JSONObject(s).optJSONObject("clusters");
                    if (clusters != null) {
                        Iterator<String> iterator = clusters.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Keys whose value is not an array are skipped. For
                            // {"clusters":{"A":[{"code":"X","mode":"m","services":[]}]}} the map
                            // gets key A with a one-station list holding X.
                            if (clusters.opt(key) instanceof JSONArray) {
                                ArrayList<ClusterStation> list = new ArrayList<>();
                                JSONArray array = (JSONArray) clusters.opt(key);
                                for (int index = 0; index < array.length(); index++) {
                                    String code = array.optJSONObject(index).optString("code");
                                    JSONArray services = array.optJSONObject(index).optJSONArray("services");
                                    String mode = array.optJSONObject(index).optString("mode");
                                    list.add(new ClusterStation(code, mode, services));
                                }
                                stations.clusterMap.put(key, list);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop, and clusters put before it stay in the new map.
                    e.printStackTrace();
                }
            }
        }
    }
}
