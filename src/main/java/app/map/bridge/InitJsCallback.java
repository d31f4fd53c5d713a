/*
 * A ValueCallback for the page's init script that logs the map id when it completes. The script's
 * returned value is not read.
 */
package app.map.bridge;

import android.webkit.ValueCallback;

import com.melvovio.svg.library.MelvovioMapView;

import app.map.route.MapFragment;
import app.util.Log2;

/**
 * Called when the page has run the map's init: the map load trace ends.
 */
public final class InitJsCallback implements ValueCallback<String> {
    public final MelvovioMapView mapView;

    public InitJsCallback(MelvovioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onReceiveValue(String value) {
        Log2.log(MelvovioMapView.TAG, "initJs complete [" + mapView.mapId + "]");
        // The trace stops only when the map's load callback is a MapFragment whose mapLoadTrace is
        // non-null.
        if (mapView.mapLoadCallback instanceof MapFragment && ((MapFragment) mapView.mapLoadCallback).mapLoadTrace != null) {
            ((MapFragment) mapView.mapLoadCallback).mapLoadTrace.stop();
        }
    }
}
