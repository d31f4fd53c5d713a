/*
 * Receives JSON events from the map page's JavaScript and turns them into map view and fragment
 * updates. Each message is an object with an "event" name and a "data" object. jsonHandler
 * switches on the name, reads what it needs from data on the calling thread, then posts any UI
 * work to the main looper. Most handlers reach the screen through the map view's action listener,
 * cast to MapFragment, and change its state and cluster view models. Performance trace events go
 * through MapConfig.traceListener instead, and keep open traces in the fragment's traces map
 * between a start and a stop of the same name.
 */
package app.map.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import app.perf.PerfTracer;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.svg.library.MelvovioMapView;

import app.log.AppLog;
import app.util.Log2;
import app.map.route.MapButtonHelper;
import app.map.route.MapFragment;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;
import app.model.StationRef;
import config.MapConfig;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotated methods are the ones page scripts can call once this object is added to the
 * WebView as a JavaScript interface.
 */
public class JsBridge {
    public static final String TAG = "JsBridge";
    /**
     * Receives every camera change and supplies the action listener that each handler casts to
     * MapFragment.
     */
    public MelvovioMapView mapView;



    public JsBridge(MelvovioMapView melvovioMapView) {
        this.mapView = melvovioMapView;
    }

    /**
     * Calls from page script arrive on a WebView background thread, which is why each view change
     * below is posted to the main looper. A null string is ignored; unparsable JSON is printed and
     * then ignored.
     */
    @JavascriptInterface
    public void jsonHandler(String jsonString) {
        Log2.i(TAG, "receiveJson [" + jsonString + "]");

        if (jsonString != null) {

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                // A missing event yields an empty name, which falls to the default branch and is
                // logged as unknown.
                String jsonEvent = json.optString("event");
                // data is read once before the switch, and the handlers below read from it
                // directly.
                JSONObject data = json.optJSONObject("data");

                switch (jsonEvent) {
                    case "initialised":
                        // Left at zero when the message has no bounds, so the fit then gets an
                        // all-zero box.
                        final int[] mapBounds = new int[4]; // left, top, right, bottom

                        // Size is stored on the view now, and the posted runnable reads it back
                        // for the centre. For example, width 800 and height 600 give a centre of
                        // 400,300.
                        mapView.mapWidth = data.optInt("width");
                        mapView.mapHeight = data.optInt("height");

                        if (data.has("bounds")) {
                            JSONObject bounds = data.optJSONObject("bounds");
                            mapBounds[0] = bounds.optInt("left");
                            mapBounds[1] = bounds.optInt("top");
                            mapBounds[2] = bounds.optInt("right");
                            mapBounds[3] = bounds.optInt("bottom");
                        }

                        Log2.i(TAG, StringUtils.startBuilder("init mapWidth[").append(data.optInt("width"))
                                .append("] mapHeight[").append(data.optInt("height")).append("]").toString());


                        // Work is queued twice: first to the main looper, then to the view's own
                        // queue. FitBoundsTask takes top, bottom, left, right, then the centre
                        // point.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // centre on half the map size while fitting to the bounds
                                mapView.post(new FitBoundsTask(mapView, mapBounds[1], mapBounds[3], mapBounds[0],
                                        mapBounds[2], mapView.mapWidth / 2, mapView.mapHeight / 2));
                                // Here the listener check only gates a log line; the fit is posted
                                // either way.
                                if (mapView.getActionListener() != null) {
                                    AppLog.debug(MapFragment.TAG, "init complete");
                                }

                            }
                        });

                        break;
                    // Only logs the clear and which fragment was active; no state changes.
                    case "map:clear":
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mapView.getActionListener() != null) {

                                    MapFragment fragment = (MapFragment) mapView.getActionListener();
                                    AppLog.debug(MapFragment.TAG, "onMapCleared");
                                    AppLog.debug(MapFragment.TAG, "onMapCleared active fragment = "
                                            + fragment.stateModel.getActiveFragment().getValue());

                                }

                            }
                        });
                        break;
                    case "map:showLeg":
                        // Copied into final locals before posting, since the runnable can only
                        // read those.
                        final JSONObject bounds = data.optJSONObject("bounds");
                        final int leg = data.optInt("leg");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mapView.getActionListener() != null) {

                                    StringUtils.logWithNumber("onLegShown [", leg, "]", MapFragment.TAG);

                                }
                                if (bounds != null) {
                                    int top = bounds.optInt("top");
                                    int bottom = bounds.optInt("bottom");
                                    int left = bounds.optInt("left");
                                    int right = bounds.optInt("right");

                                    // scaleToBoundingBox takes left, top, right, bottom, unlike
                                    // the FitBoundsTask order above. A leg without bounds only
                                    // logs.
                                    mapView.scaleToBoundingBox(left, top, right, bottom);
                                }

                            }
                        });
                        break;
                    // After a route is shown, the direction is reset to FROM, so the next station
                    // tap sets the origin (see station:tap).
                    case "map:showRoute":
                        final JSONObject routeBounds = data.optJSONObject("bounds");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mapView.getActionListener() != null) {
                                    MapFragment fragment = (MapFragment) mapView.getActionListener();
                                    AppLog.debug(MapFragment.TAG, "onRouteShown");
                                    fragment.clusterModel.getDirectionLive().setValue(RouteViewModel.Direction.FROM);
                                }
                                if (routeBounds != null) {
                                    int top = routeBounds.optInt("top");
                                    int bottom = routeBounds.optInt("bottom");
                                    int left = routeBounds.optInt("left");
                                    int right = routeBounds.optInt("right");

                                    mapView.scaleToBoundingBox(left, top, right, bottom);
                                }


                            }
                        });
                        break;
                    // Type "from" clears with false and "to" with true; any other value, or a
                    // missing listener, does nothing.
                    case "station:cleared":

                        final String type = data.optString("type");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (type != null && type.equals("from")) {
                                    if (mapView.getActionListener() != null) {


                                        MapFragment fragment = (MapFragment) mapView.getActionListener();
                                        fragment.onStationCleared(false);
                                    }
                                } else if (type != null && type.equals("to")) {
                                    if (mapView.getActionListener() != null) {


                                        MapFragment fragment = (MapFragment) mapView.getActionListener();
                                        fragment.onStationCleared(true);
                                    }
                                }

                            }
                        });

                        break;
                    case "station:tap":

                        // Tap coordinates are only logged; selection uses the code alone.
                        final String code = data.optString("code");
                        JSONObject coords = data.optJSONObject("coords");
                        final int x = coords.optInt("x");
                        final int y = coords.optInt("y");
                        Log2.i(TAG, StringUtils.concat("station tap x[", x, "] y[", y, "]"));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (mapView.getActionListener() != null) {


                                    MapFragment fragment = (MapFragment) mapView.getActionListener();
                                    // The trace is stopped on each of the three outcomes below.
                                    // With no listener it is never started.
                                    Trace trace = PerfTracer.startTrace("stationTap");
                                    AppLog.debug(MapFragment.TAG, "station tapped " + code);
                                    AppLog.debug(MapFragment.TAG, "active fragment = "
                                            + fragment.stateModel.getActiveFragment().getValue());
                                    // While search is the active fragment, taps are ignored apart
                                    // from ending the trace.
                                    if (StringUtils.isActiveFragment(fragment.stateModel, "search")) {
                                        AppLog.debug(MapFragment.TAG, "search is active, tap disabled");
                                        trace.stop();
                                    } else if (fragment.clusterModel.getClusters().getValue() != null
                                            && fragment.clusterModel.getClusters().getValue()
                                                    .findStation(code) != null) {
                                        // Reached only when clusters are loaded and contain the
                                        // code. The tap is then logged to analytics even during
                                        // stepthrough.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("identifier", code);
                                        bundle.putString("map_type", "network");
                                        AnalyticsManager.getInstance()
                                                .logEventToFirebase("MapView_Map_TapStation", bundle);
                                        // In stepthrough the selection is left alone, but the
                                        // buttons still refresh below.
                                        if (!StringUtils.isActiveFragment(fragment.stateModel, "stepthrough")) {
                                            fragment.stateModel.getMapAction()
                                                    .setValue(MapStateViewModel.MapAction.ACTION_SELECT);
                                            // current supplies the opposite endpoint, so one
                                            // station is never set as both from and to. For
                                            // example, with direction FROM and to already X,
                                            // tapping X changes nothing, while tapping Y sets from
                                            // to Y.
                                            RouteViewModel.RouteEndpoints current =
                                                    fragment.clusterModel.getSelection().getValue();
                                            // Changes go into updated and reach the selection only
                                            // through setValue, and only when the tapped code
                                            // differs from the other endpoint.
                                            RouteViewModel.RouteEndpoints updated = fragment.clusterModel.copySelection();
                                            if (fragment.clusterModel.getDirectionLive().getValue()
                                                    == RouteViewModel.Direction.FROM) {
                                                if (!code.equals(current.getToId())) {
                                                    updated.from = new StationRef(code);
                                                    fragment.clusterModel.getSelection().setValue(updated);
                                                }
                                            } else if (!code.equals(current.getFromId())) {
                                                updated.to = new StationRef(code);
                                                fragment.clusterModel.getSelection().setValue(updated);
                                            }
                                        }
                                        // Buttons refresh after every accepted tap, whether or not
                                        // the selection changed.
                                        MapButtonHelper.updateButtons(fragment.getResources(), fragment.stateModel,
                                                fragment.clusterModel, fragment.goCard, fragment.getHereCard);
                                        trace.stop();
                                    } else {
                                        AppLog.error(MapFragment.TAG, "station does not exist, ignore");
                                        trace.stop();
                                    }

                                }

                            }
                        });
                        break;
                    case "station:locate":

                        // Unlike a tap, a locate needs no cluster lookup and only moves the
                        // camera.
                        final String locatedCode = data.optString("code");
                        JSONObject locatedCoords = data.optJSONObject("coords");
                        final int locatedX = locatedCoords.optInt("x");
                        final int locatedY = locatedCoords.optInt("y");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (mapView.getActionListener() != null) {
                                    MapFragment fragment = (MapFragment) mapView.getActionListener();
                                    StringUtils.logJoined("station located ", locatedCode, MapFragment.TAG);
                                    fragment.stateModel.getMapAction()
                                            .setValue(MapStateViewModel.MapAction.ACTION_LOCATE);
                                    AppLog.debug(MapFragment.TAG,
                                            "onStationLocated [" + fragment.mapView.getMapZoomAtDeviceDensity() + "] ["
                                            + fragment.mapView.getMapZoomLevel() + "]");
                                    // zoom in when far out, otherwise just pan
                                    if (fragment.mapView.getMapZoomLevel() < 12.0F) {
                                        // For example, at zoom 8 the view animates to 18 around
                                        // the station's point, while at 12 or more it keeps the
                                        // zoom and just pans.
                                        fragment.mapView.scaleToAnimated(18.0F, locatedX, locatedY);
                                    } else {
                                        fragment.mapView.panToPoint(locatedX, locatedY);
                                    }
                                }

                            }
                        });


                        break;

                    case "station:nearest":
                        // Stores the nearest code in the state model; nothing on the map moves
                        // here.
                        final String nearest = data.optString("code");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mapView.getActionListener() != null) {
                                    MapFragment fragment = (MapFragment) mapView.getActionListener();
                                    if (nearest != null) {
                                        fragment.stateModel.getNearestStation().setValue(nearest);
                                    }
                                }

                            }
                        });
                        break;
                    // Trace events run on the calling thread, not posted. The whole data object
                    // becomes trace attributes through jsonToBundle.
                    case "trace:start":
                        String traceStartId = data.optString("traceName");
                        showLog("start trace [" + traceStartId + "]");
                        Bundle traceStartProps = MapConfig.jsonToBundle(data);
                        ActionListener startListener = MapConfig.traceListener;
                        // Nothing happens unless a trace listener is registered, and it must be a
                        // MapFragment.PerformanceTraceListener.
                        if (startListener != null) {
                            MapFragment.PerformanceTraceListener traceListener =
                                    (MapFragment.PerformanceTraceListener) startListener;
                            if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
                                Trace trace = FirebasePerformance.getInstance().newTrace(traceStartId);
                                for (String key : traceStartProps.keySet()) {
                                    trace.putAttribute(key, traceStartProps.getString(key));
                                }
                                trace.start();
                                // Kept under its name so a later trace:stop can find it. A second
                                // start with the same name replaces the stored trace.
                                traceListener.fragment.traces.put(traceStartId, trace);
                                AppLog.debug(MapFragment.TAG,
                                        StringUtils.concatBuilder("onStartPerformanceTrace [", traceStartId, "] [")
                                        .append(traceStartProps.toString()).append("]").toString());
                                // Leaves the switch, so the disabled-monitoring log below runs
                                // only when collection is off.
                                break;
                            }
                            AppLog.debug(MapFragment.TAG, "onStartPerformanceTrace monitoring disabled");
                        }
                        break;
                    case "trace:stop":
                        // A stop matches a start by traceName, and stop-time attributes are added
                        // before stopping.
                        String traceStopId = data.optString("traceName");
                        showLog("end trace [" + traceStopId + "]");
                        Bundle traceStopProps = MapConfig.jsonToBundle(data);
                        ActionListener stopListener = MapConfig.traceListener;
                        if (stopListener != null) {
                            MapFragment.PerformanceTraceListener traceListener =
                                    (MapFragment.PerformanceTraceListener) stopListener;
                            if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
                                Trace trace = traceListener.fragment.traces.get(traceStopId);
                                if (trace != null) {
                                    for (String key : traceStopProps.keySet()) {
                                        trace.putAttribute(key, traceStopProps.getString(key));
                                    }
                                    trace.stop();
                                    // Removed after stopping, so the same name can start again and
                                    // finished traces are not kept.
                                    traceListener.fragment.traces.remove(traceStopId);
                                    AppLog.debug(MapFragment.TAG,
                                            StringUtils.concatBuilder("onStopPerformanceTrace [", traceStopId, "] [")
                                            .append(traceStopProps.toString()).append("]").toString());
                                    break;
                                }
                                // A stop without a matching start is logged and otherwise ignored.
                                StringUtils.logConcat("onStopPerformanceTrace [", traceStopId, "] not found",
                                        MapFragment.TAG);
                                break;
                            }
                            AppLog.debug(MapFragment.TAG, "onStopPerformanceTrace monitoring disabled");
                        }
                        break;
                    case "debug":
                        // The message's data is not used.
                        Log2.i(TAG, "debug message");
                        break;
                    default:
                        Log2.e(TAG, "Unknown JS event [" + jsonEvent + "] received");
                        break;

                }
            }
        }
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Shows a short toast with the map view's context, for page script to call.
        Toast.makeText(mapView.getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showLog(String debug) {
        // Also called by jsonHandler to log trace start and stop names.
        Log2.i(TAG, "logged[" + debug + "]");
    }
}
