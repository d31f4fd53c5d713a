package app.map.bridge;

/**
 * The build's flags, and the interfaces through which the data loaders hand their results on.
 */
public class BuildFlags {

    public interface ClustersCallback {
    }

    public interface CirculatorCallback {
    }

    public interface IndexCallback {
    }

    public interface MapFragmentRef {
    }

    public interface RailCallback {
    }

    // lets the map's WebView be inspected from a desktop browser
    public static boolean debugWebView = false;
}
