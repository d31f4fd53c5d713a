package config;

import android.os.Bundle;

import app.map.bridge.ActionListener;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SVG map's configuration: the listeners its page events reach, and the WebView in use.
 */
public final class MapConfig {

    // told of the map's gestures (MapFragment.ActionHandler)
    public static ActionListener actionListener;
    // told of the page's performance traces (MapFragment.PerformanceTraceListener)
    public static ActionListener traceListener;
    public static String webViewInfo;

    private MapConfig() {
    }

    /**
     * @return the JSON object's values as strings in a Bundle
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}
