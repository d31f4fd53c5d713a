/*
 * Holds the route-planning state for the UI as LiveData that each getter creates on first access:
 * the transit network, the two selected endpoints, the direction the next chosen stop fills, and
 * the computed routes. A stop chosen by the UI goes through pendingStop and applyPendingStop into
 * the selection. calculateRoute then runs CalculateRouteTask on a short-lived background thread,
 * which reads the selection and the network and posts the routes. ParseRouteTask posts the parsed
 * network and then calls refreshCache and loadStationsData.
 */
package app.route;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.map.bridge.BuildFlags;
import app.map.bridge.CirculatorDataLoader;
import app.map.bridge.ClusterGroupLoader;
import app.map.bridge.IndexDataLoader;
import app.map.bridge.MapCacheLoader;
import app.map.bridge.RailDataLoader;

import com.google.firebase.perf.metrics.Trace;

import app.model.JourneyResult;
import app.model.OfflineGroupingFactory;
import app.model.RoutePreferences;
import app.model.Router;
import app.model.StationIndex;
import app.model.StationRef;
import app.network.JourneyBuilder;
import app.network.RouteFinder;
import app.network.TransitNetwork;
import app.perf.PerfTracer;
import app.util.Log2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @brief class to prepare a route between two stations
 *
 */
public class RouteViewModel extends AndroidViewModel implements BuildFlags.ClustersCallback,
        BuildFlags.CirculatorCallback,
        BuildFlags.IndexCallback,
        BuildFlags.MapFragmentRef,
        BuildFlags.RailCallback {
    public static final String TAG = "RouteViewModel";

    /**
     * Start and end of the trip; either may be null until chosen, and the id getters then return
     * null.
     */
    public static class RouteEndpoints {
        @Nullable public StationRef from;
        @Nullable public StationRef to;

        public String getFromId() {
            return (from == null) ? null : from.id;
        }
        public String getToId() {
            return (to == null) ? null : to.id;
        }
    }

    // Input preferences
    public RoutePreferences preferences;
    public StationIndex index;
    public OfflineGroupingFactory stations;
    /**
     * ParseRouteTask fills this and buildRoute reads it; until a network has been parsed, getValue
     * returns null.
     */
    public MutableLiveData<TransitNetwork> clusters;

    public Router router;

    // One or more route suggestions
    public MutableLiveData<String> message;
    public MutableLiveData<ArrayList<JourneyResult>> routes;
    public MutableLiveData<JourneyResult> route;
    public MutableLiveData<Boolean> isLoading;

    // Currently selected endpoints (either may be null if none selected yet)
    public MutableLiveData<RouteEndpoints> selection;

    // Selected direction
    public enum Direction {
        TO,
        FROM;
    }

    public MutableLiveData<Direction> direction;
    /**
     * Stop chosen by the UI but not yet placed; applyPendingStop consumes it and resets it to
     * null.
     */
    public StationRef pendingStop;

    /**
     * The fields may still be null, so callers go through these getters, which create the LiveData
     * on first call; routes starts as an empty list.
     */
    public MutableLiveData<ArrayList<JourneyResult>> getRoutes() {
        if (routes == null) {
            routes = new MutableLiveData<>(new ArrayList<>());
        }
        return routes;
    }

    public MutableLiveData<RouteEndpoints> getSelection() {
        if (selection == null) {
            // Starts with an endpoints object whose two ends are null, so getValue is not null
            // unless a caller sets null.
            selection = new MutableLiveData<>(new RouteEndpoints());
        }
        return selection;
    }

    public String getFromName() {
        if (getSelection().getValue() == null) return null;
        return (getSelection().getValue().from == null) ? null :
                getSelection().getValue().getFromId();
    }

    public String getToName() {
        if (getSelection().getValue() == null) return null;
        return (getSelection().getValue().to == null) ? null :
                getSelection().getValue().getToId();
    }

    public MutableLiveData<String> getMessage() {
        if (message == null) {
            message = new MutableLiveData<>();
        }
        return message;
    }

    /**
     * @brief returns the currently selected trip (start, end)
     *
     * @return the endpoints object held by the current selection
     */
    public RouteEndpoints copySelection() {
        // This is the object the LiveData already holds, so callers that change its ends alter the
        // held selection directly; observers hear of the change only on the next setValue.
        RouteEndpoints selCopy = getSelection().getValue();
        selCopy.from = getSelection().getValue().from;
        selCopy.to = getSelection().getValue().to;
        return selCopy;
    }

    public RouteViewModel(@NonNull Application application) {
        super(application);
    }

    public RoutePreferences getPreferences() {
        if (preferences == null) {
            preferences = RoutePreferences.getInstance();
        }
        return preferences;
    }

    public MutableLiveData<TransitNetwork> getClusters() {
        if (this.clusters == null) {
            this.clusters = new MutableLiveData<>();
        }
        return this.clusters;
    }

    public Router getRouter() {
        if (router == null) {
            router = new Router();
        }
        return router;
    }

    /**
     * @brief Method to build a route from two stations
     *
     * @param from starting trip step
     * @param to destination trip step
     *
     * @return calculated route, or null if it could not be built
     */
    public JourneyResult buildRoute(StationRef from, StationRef to) {
        JourneyResult route = null;
        try {
            RouteFinder router =
                    new RouteFinder(
                            getClusters().getValue(), 6);
            // The path is found by station id, so a null endpoint throws here; every exception is
            // printed and results in a null route.
            RouteFinder.Path pathwayInfo = router.findPath(from.id, to.id);
            route =
                    new JourneyBuilder().build(from, to, pathwayInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return route;
    }

    public MutableLiveData<JourneyResult> getRouteLive() {
        if (route == null) {
            route = new MutableLiveData<>();
        }
        return route;
    }

    public MutableLiveData<Direction> getDirectionLive() {
        if (direction == null) {
            direction = new MutableLiveData<>();
        }
        return direction;
    }

    /**
     * Creates the shared ClusterGroupLoader instance on first use, then starts a load task given
     * this view model and the application context.
     */
    public void loadStationsData() {
        Context applicationContext = getApplication().getApplicationContext();
        if (ClusterGroupLoader.instance == null) {
            ClusterGroupLoader.instance = new ClusterGroupLoader();
        }
        new ClusterGroupLoader.ClusterLoadTask(this).execute(new Context[]{applicationContext});
    }

    /**
     * Starts three separate loads, for circulator, index and rail data, each after creating its
     * loader's shared instance if needed.
     */
    public void loadAllData() {
        Context applicationContext = getApplication().getApplicationContext();
        if (CirculatorDataLoader.instance == null) {
            CirculatorDataLoader.instance = new CirculatorDataLoader();
        }
        new CirculatorDataLoader.LoadTask(this).execute(applicationContext);
        Context indexContext = getApplication().getApplicationContext();
        if (IndexDataLoader.instance == null) {
            IndexDataLoader.instance = new IndexDataLoader();
        }
        new IndexDataLoader.LoadTask(this).execute(indexContext);
        Context railContext = getApplication().getApplicationContext();
        if (RailDataLoader.instance == null) {
            RailDataLoader.instance = new RailDataLoader();
        }
        new RailDataLoader.LoadTask(this).execute(railContext);
    }

    /**
     * ParseRouteTask calls this after posting a network; it starts the map cache load the same way
     * as the other loaders.
     */
    public final void refreshCache() {
        Context applicationContext = getApplication().getApplicationContext();
        if (MapCacheLoader.instance == null) {
            MapCacheLoader.instance = new MapCacheLoader();
        }
        new MapCacheLoader.LoadTask(this).execute(applicationContext);
    }

    /**
     * @brief Method to calculate the route - always offline
     *
     */
    public void calculateRoute() {
        // The trace is stopped on both paths: at once when an end is missing, otherwise inside the
        // task after it finishes.
        Trace perfTrace = PerfTracer.startTrace("calculateOfflineRoute");
        Log2.debug(TAG, "calculateOfflineRoute");
        if ((getSelection().getValue().getFromId() == null) ||
                (getSelection().getValue().getToId() == null)) {
            Log2.debug(TAG, "calculateOfflineRoute cannot calculate a route when there is not a to and from station");
            perfTrace.stop();
        } else {
            // A new single-thread executor is created per call; shutdown only stops it accepting
            // more work, so the queued task still runs.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                new CalculateRouteTask(this).run();
                perfTrace.stop();
            });
            executor.shutdown();
        }
    }

    /**
     * @brief clears the currently selected endpoints
     */
    public void resetSelection() {
        // A fresh empty endpoints object replaces the selection, and the direction goes back to TO
        // so the next stop fills the destination.
        RouteEndpoints endpoints = new RouteEndpoints();
        getSelection().setValue(endpoints);
        getDirectionLive().setValue(Direction.TO);
    }

    public void clearEndpoint(MapStateViewModel parentView, Direction dir) {
        // The map is told to clear before the selection changes.
        parentView.getMapAction().
                setValue(MapStateViewModel.MapAction.ACTION_CLEAR);
        RouteEndpoints current =
                (dir == Direction.TO)
                        ? new RouteEndpoints()
                        : new RouteEndpoints();

        // Keep currently selected value
        current.from = getSelection().getValue().from;
        current.to = getSelection().getValue().to;
        if (dir == Direction.TO) {
            current.to = null;
        } else {
            current.from = null;
        }
        getSelection().setValue(current);
    }
    /**
     * @brief Applies the pending stop to the endpoint of the selected direction
     *
     */
    public void applyPendingStop() {
        StationRef newStop = pendingStop;
        if (newStop != null) {
            pendingStop = null;
            // A null direction falls to the else branch and fills the start.
            Direction dir = getDirectionLive().getValue();
            // curSel is the object the selection already holds, so the assignments below change it
            // before setValue notifies observers.
            RouteEndpoints curSel = copySelection();
            if (dir == Direction.TO) {
                curSel.to = newStop;
            } else {
                curSel.from = newStop;
            }
            getSelection().setValue(curSel);
            if ((curSel.to == null) || (curSel.from == null)) {
                // While one end is still empty, the stop's id is posted as a message; once both
                // ends are set, no message is sent.
                getMessage().setValue(newStop.id);
            }
        }
    }

    public void swapEndpoints() {
        RouteEndpoints newEnds;
        // With an end missing there is nothing to swap, so the direction flips instead; a null
        // direction becomes FROM.
        if (getSelection().getValue().from == null || getSelection().getValue().to == null) {
            if (getDirectionLive().getValue() == RouteViewModel.Direction.FROM) {
                getDirectionLive().setValue(RouteViewModel.Direction.TO);
            } else {
                getDirectionLive().setValue(RouteViewModel.Direction.FROM);
            }
        } else {
            // Example: from A and to B become from B and to A in a new endpoints object.
            newEnds = new RouteEndpoints();
            newEnds.to = getSelection().getValue().from;
            newEnds.from = getSelection().getValue().to;
            getSelection().setValue(newEnds);
        }
    }
}
