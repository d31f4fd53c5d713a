/*
 * Hosts a map page inside a WebView and drives it through native gestures and JavaScript calls.
 * loadMap hands this view to a MapLoader file task, and the result comes back through
 * onMapLoadedFromFile. That method starts an HtmlLoaderTask, and when the page finishes loading,
 * the WebViewClient calls Melvovio.Map.init with the stored mapId. Touches pass through a
 * ScaleGestureDetector and a GestureDetector first. Double taps and the scaleTo, pan and move
 * helpers turn map coordinates into scroll targets by multiplying by the WebView scale, then set
 * or animate scrollX, scrollY and the scaleOfView property.
 */
package com.melvovio.svg.library;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.melvovio.analytics.AnalyticsManager;

import config.MapConfig;
import app.map.route.MapFragment;
import app.map.bridge.BuildFlags;
import app.map.bridge.HtmlLoaderTask;
import app.map.bridge.InitJsCallback;
import app.map.bridge.JsBridge;
import app.util.Log2;
import app.map.bridge.MapLoader;

import java.lang.reflect.Method;

/**
 * Implements MapFileLoadedListener so that the MapLoader.MapFileTask started in loadMap can report
 * the loaded map id back to this view.
 */
public class MelvovioMapView extends WebView implements MapLoader.MapFileLoadedListener {
    public static final String TAG = MelvovioMapView.class.getName();

    public interface InteractionListener {

    }

    public interface MapLoadCallback {

    }

    public interface ActionListener {

    }

    /**
     * Set from onMapLoadedFromFile and then read by onPageFinished, which passes it to
     * Melvovio.Map.init, so it stays null until a file load reports a non-null id.
     */
    public String mapId;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public ActionListener actionListener;

    public ScaleGestureDetector scaleDetector;

    public GestureDetector gestureDetector;

    public MapLoadCallback mapLoadCallback;

    /**
     * minScale and maxScale are zoom limits in density-independent units: the clamping code
     * divides a WebView scale by the display density before comparing, and multiplies by density
     * when it replaces the scale.
     */
    public int minScale = 1;
    public int maxScale = 10;
    public int mapWidth;
    public int mapHeight;
    public int defaultZoom = 1;
    public String debugJs;
    /**
     * Set by onSingleTapConfirmed just before it dispatches a synthetic event. The next
     * onTouchEvent then skips both detectors, clears the flag and passes that event straight to
     * the WebView.
     */
    public boolean ignoreTouch = false;

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    public InteractionListener interactionListener;

    /**
     * Starts as the WebView scale at construction and is then kept current by onScaleChanged.
     * getNearestStation reads this cached value instead of calling getScale.
     */
    public float scale = getScale();

    @Override
    public int getContentWidth() {
        return computeHorizontalScrollRange();
    }

    public float getMapZoomLevel() {
        return getScale();
    }

    /**
     * Converts the WebView scale, which is in physical pixels per content unit, into the same
     * density-independent units as minScale and maxScale; for example, scale 3.0 on a density 2.0
     * screen gives 1.5.
     */
    public float getMapZoomAtDeviceDensity() {
        float level = getScale();
        float density = getResources().getDisplayMetrics().density;
        float adjusted = level / density;
        return adjusted;
    }

    /**
     * The callback is stored before the load starts. MapLoader.instance is created lazily, so
     * repeated calls reuse one loader. The task reports back through onMapLoadedFromFile on this
     * view.
     */
    public void loadMap(MapLoadCallback callback) {
        this.mapLoadCallback = callback;

        if (MapLoader.instance == null) {
            MapLoader.instance = new MapLoader();
        }

        Context context = getContext();
        new MapLoader.MapFileTask(this).execute(context);
    }

    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
    }

    public MelvovioMapView(Context context) {
        super(context);

        configureWebView();
    }

    public MelvovioMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureWebView();
    }

    public MelvovioMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configureWebView();
    }



    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        // Called from every constructor. Field initializers run after super() returns, so
        // webViewClient is already set when setWebViewClient is reached.
        WebSettings webSettings = getSettings();

        if (BuildFlags.debugWebView) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must be enabled for the evaluateJavascript calls and the "MapView" bridge
        // below to work. Built-in zoom is kept on but its on-screen buttons are hidden, so pinch
        // zoom and zoomBy still work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Exposes a JsBridge wrapping this view to page scripts under the global name "MapView",
        // which is how the map page calls back into native code.
        addJavascriptInterface(new JsBridge(this), "MapView");

        setWebViewClient(webViewClient);

        Log2.log(TAG, "UA: " + getSettings().getUserAgentString());

        // Stores a package[version] description of the active WebView provider in MapConfig,
        // falling back to the user agent when the package cannot be found.
        MapConfig.webViewInfo = getCurrentWebViewPackageInfo();

        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());

        setOnScrollChangeListener(new topt());

    }

    public void returnToRoute() {
        evaluateJavascript("javascript:Melvovio.Map.returnToRoute()", null);
    }

    public void centreMap() {
        Log2.log(TAG, "centreMap");
        moveToPoint(mapWidth / 2, mapHeight / 2);
    }

    public void getNearestStation() {
        Log2.log(TAG, "getNearestStation viewW[" + getWidth() + "] viewH[" + getHeight() + "]");

        float scrollX = getScrollX();
        float scrollY = getScrollY();

        Log2.log(TAG, "getNearestStation xStart[" + scrollX + "] yStart[" + scrollY + "]");

        // The centre of the visible viewport in content pixels: scroll offset plus half the view
        // size. Dividing by the cached scale below turns it into map coordinates.
        float xCentre = scrollX + (getWidth() / 2);
        float yCentre = scrollY + (getHeight() / 2);

        Log2.log(TAG, "getNearestStation xCentre[" + xCentre + "] yECentre[" + yCentre + "]");

        float currentScale = scale;

        // Example: scrollX 300, width 1080 and scale 2.0 give xCentre 840 and xPos 420. The result
        // is truncated to int before it is sent to the page.
        float xPos = xCentre / currentScale;
        float yPos = yCentre / currentScale;

        Log2.log(TAG, "onScrollChange mapW[" + mapWidth + "] mapH[" + mapHeight + "]");
        Log2.log(TAG, "getNearestStation xPos[" + xPos + "] yPos[" + yPos + "]");

        getNearestStation((int) xPos, (int) yPos);
    }

    public void getNearestStation(int xPos, int ypos) {
        evaluateJavascript("Melvovio.Map.getNearestStation(" + xPos + "," + ypos + ")", null);
    }

    public class topt implements OnScrollChangeListener {

        @Override
        public void onScrollChange(View view, int px, int py, int pox, int poy) {
        }
    }

    // ============ EVENT HANDLING ================
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // Exceptions thrown by either detector are swallowed, and the event then falls through
            // to the WebView's own handling.
            if (!ignoreTouch) {

                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }

                if (gestureDetector != null) {
                    boolean gestured = gestureDetector.onTouchEvent(event);
                    Log2.log(TAG, "gestured event = " + gestured);
                    Log2.log(TAG, "event action[" + event.getAction() + "] " + event.toString());
                    // Only events a detector reports as handled are consumed here. Everything
                    // else, including ACTION_DOWN (onDown returns false) and plain scrolls, still
                    // reaches the WebView so native panning and zooming keep working.
                    if (gestured) {
                        return true;
                    }
                }

            } else {
                // The flag covers a single event: it is cleared here, so the synthetic event sent
                // from onSingleTapConfirmed goes only to super and is not fed back into the
                // gesture detectors.
                ignoreTouch = false;
            }
        } catch (Exception ignored) {
        }

        Log2.log(TAG, "super onTouchEvent");
        return super.onTouchEvent(event);
    }

    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log2.log(TAG,"shouldOverrideUrlLoading");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log2.log(TAG, "initJs ["+ mapId +"]");
            evaluateJavascript(
                    "javascript:Melvovio.Map.init(`" + mapId + "`)",
                    new InitJsCallback(MelvovioMapView.this)
            );
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            MelvovioMapView.this.scale = newScale;
        }

    };

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Log2.log(TAG, "onDown");
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log2.log(TAG, "single tap up");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log2.log(TAG, "single tap confirmed");

            // re-dispatch the original event as an ACTION_UP, and it goes down to the
            // underlying view...
            MotionEvent eventAsDown =
                    MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100,
                            MotionEvent.ACTION_UP,
                            event.getX(), event.getY(), 0);
            // Set before dispatching so the synthetic event bypasses the detectors in
            // onTouchEvent; otherwise it could be taken as part of a new gesture.
            ignoreTouch = true;
            dispatchTouchEvent(eventAsDown);

            return true;

        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log2.log(TAG, "Double tap detected");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log2.log(TAG, "Double tap detected");

            if (MapConfig.actionListener != null) {
                MapFragment.ActionHandler handler = (MapFragment.ActionHandler) MapConfig.actionListener;
                AnalyticsManager.getInstance().logEventToFirebase("MapView_Double_Tap");
            }

            float px = event.getX();
            float py = event.getY();

            Log2.log(TAG, "perform double tap view x[" + px + "] y[" + py + "]");

            float scale = getScale();
            // Each double tap zooms in by a factor of 1.4, then clamps the result to minScale and
            // maxScale in density-independent units. Example: density 2.0 and scale 15.0 give
            // 21.0, which is 10.5 dp-scale, over maxScale 10, so newScale becomes 20.0.
            float newScale = scale * 1.4f;

            Log2.log(TAG, "perform double tap scale[" + scale + "] new[" + newScale + "]");

            int viewW = getWidth();
            int viewH = getHeight();

            Log2.log(TAG, "perform double tap w[" + viewW + "] h[" + viewH + "]");

            float vx = getScrollX();
            float vy = getScrollY();

            Log2.log(TAG, "view position is x[" + vx + "] y[" + vy + "]");

            float desiredNewScale = newScale / getResources().getDisplayMetrics().density;
            if (desiredNewScale < minScale) {
                newScale = minScale * getResources().getDisplayMetrics().density;
            }

            desiredNewScale = newScale / getResources().getDisplayMetrics().density;
            if (desiredNewScale > maxScale) {
                newScale = maxScale * getResources().getDisplayMetrics().density;
            }

            // Converts the tap point plus the scroll offset into unscaled content coordinates,
            // multiplies by the new scale, and subtracts half the view so that point ends up
            // centred. Example: px 100, vx 300, scale 2.0, newScale 2.8 and viewW 1080 give
            // 200*2.8-540 = 20.
            float xScrollTo = ((px / scale) * newScale) + ((vx / scale) * newScale) - (viewW / 2);
            float yScrollTo = ((py / scale) * newScale) + ((vy / scale) * newScale) - (viewH / 2);

            Log2.log(TAG, "new scale[" + newScale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");

            Log2.log(TAG, "current X[" + getScrollX() + "] Y[" + getScrollY() + "]");

            ObjectAnimator scrollXAni = ObjectAnimator.ofInt(MelvovioMapView.this, "scrollX", getScrollX(), (int) xScrollTo);
            ObjectAnimator scrollYAni = ObjectAnimator.ofInt(MelvovioMapView.this, "scrollY", getScrollY(), (int) yScrollTo);
            // The "scaleOfView" property is animated by reflection through setScaleOfView, while
            // the two scroll animators run for the same system short duration.
            ObjectAnimator scaleAni = ObjectAnimator.ofFloat(MelvovioMapView.this, "scaleOfView", getScale(), newScale);

            scrollXAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            scrollYAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            scaleAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            scaleAni.start();
            scrollXAni.start();
            scrollYAni.start();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log2.log(TAG, "Scroll detected");
            // Notifies the listener on every scroll step, then returns the default result so the
            // scroll is not consumed and the WebView still pans.
            if (interactionListener != null) {
                MapFragment interactionHandler = (MapFragment) interactionListener;
                try {
                    interactionHandler.onMapScrolled();
                } catch (Exception ignored) {}
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Because onScale returns false, the detector keeps accumulating, so the factor is
            // measured from the start of the gesture. Once the fingers close to below 70% of the
            // starting span, onMapPinchOut fires on each later scale event.
            if (0.7f > detector.getScaleFactor() && interactionListener != null) {
                Log2.log(TAG,"Pinch Out Detected");
                MapFragment interactionHandler
                        = (MapFragment) interactionListener;
                interactionHandler.onMapPinchOut();
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale events for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    @Override
    public void onMapLoadedFromFile(@Nullable String mapId) {
        // A null id is ignored, which leaves mapId and the page unchanged.
        if (mapId != null) {
            Log2.log(TAG, "onMapLoadedFromFile");
            this.mapId = mapId;

            HtmlLoaderTask task;

            // With debug JavaScript set through setDebugCommongJs, the loader is built with it.
            // Otherwise maxScale is passed as a decimal string, so the default 10 becomes "10.0".
            if (debugJs != null) {
                task = new HtmlLoaderTask(this, getContext(), debugJs);
            } else {
                task = new HtmlLoaderTask(this, getContext());
                task.maxScale = maxScale + ".0";
            }

            task.execute();
        }
    }

    public void setDebugCommongJs(String js) {
        Log2.log(TAG, "debug common js set");
        debugJs = js;
    }

    public void locateStation(String stationId) {
        evaluateJavascript("javascript:Melvovio.Map.locateStation('" + stationId + "')", null);
    }

    public void highlightLegOnRoute(int legNo) {
        evaluateJavascript("javascript:Melvovio.Map.showLeg('" + legNo + "')", null);
    }

    public void scaleToAnimated(float scale, int centrePx, int centrePy) {
        Log2.log(TAG, "scaleToAnimated new scale = " + scale + ", current = " + getScale());
        // Applies the same density-based clamp as onDoubleTap before computing the scroll target.
        float desiredScale = scale / getResources().getDisplayMetrics().density;
        if (desiredScale < minScale) {
            scale = minScale * getResources().getDisplayMetrics().density;
        }

        desiredScale = scale / getResources().getDisplayMetrics().density;
        if (desiredScale > maxScale) {
            scale = maxScale * getResources().getDisplayMetrics().density;
        }

        int viewW = getWidth();
        int vewH = getHeight();

        // centrePx and centrePy are in map units. Multiplying by the target scale gives content
        // pixels, and subtracting half the view size centres that point.
        float xScrollTo = (centrePx * scale) - (viewW / 2);
        float yScrollTo = (centrePy * scale) - (vewH / 2);

        Log2.log(TAG, "scaleToAnimated scale["+scale+"] xScrollTo["+xScrollTo+"] yScrollTo["+yScrollTo+"]");

        Log2.log(TAG, "scaleToAnimated current X[" + getScrollX() + "] Y[" + getScrollY() + "]");

        ObjectAnimator scrollXAni = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), (int) xScrollTo);
        ObjectAnimator scrollYAni = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), (int) yScrollTo);
        ObjectAnimator scaleAni = ObjectAnimator.ofFloat(this, "scaleOfView", getScale(), scale);

        scrollXAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        scrollYAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        scaleAni.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        scaleAni.start();
        scrollXAni.start();
        scrollYAni.start();
    }

    public void scaleToBoundingBox(int minX, int minY, int maxX, int maxY) {
        // Fits the box by taking the smaller of the map-to-box ratios on each axis. Example: a
        // 2000x1000 map and a 500x400 box give ratios 4.0 and 2.5, so newScale is 2.5 before
        // scaleToAnimated clamps it.
        float widthOfBox = maxX - minX;
        float heightOfBox = maxY - minY;

        float widthRatio = mapWidth / widthOfBox;
        float heightRatio = mapHeight / heightOfBox;

        float newScale = Math.min(widthRatio, heightRatio);

        Log2.log(TAG, "scaleToBoundingBox widthOfBox["+widthOfBox+"] heightOfBox["+heightOfBox+"]");
        Log2.log(TAG, "scaleToBoundingBox mapWidth["+mapWidth+"] mapHeight["+mapHeight+"]");
        Log2.log(TAG, "scaleToBoundingBox needed widthRatio["+widthRatio+"] heightRatio["+heightRatio+"]");

        // Subtracting half the size from the max edge gives the box centre; for example, maxX 700
        // with width 500 gives midX 450.
        int midX = (int) (maxX - (widthOfBox / 2));
        int midY = (int) (maxY - (heightOfBox / 2));

        Log2.log(TAG, "scaleToBoundingBox midX[" + midX + "] midY[" + midY + "]");

        scaleToAnimated(newScale, midX, midY);
    }

    public void panToCentre() {
        panToPoint(mapWidth / 2, mapHeight / 2);
    }

    public void panToPoint(int px, int py) {
        // Posted so that it runs after pending layout, when getWidth and getHeight reflect the
        // view's size. The scroll then animates over 300 ms instead of jumping.
        post(new Runnable() {
            @Override
            public void run() {
                Log2.log(TAG, "panToPoint x[" + px + "] y[" + py + "]");
                float currentScale = getScale();

                // Example: px 500 at scale 2.0 in a 1080-wide view gives xScrollTo 1000-540 = 460.
                float xScrollTo = (px * currentScale) - (getWidth() / 2);
                float yScrollTo = (py * currentScale) - (getHeight() / 2);

                Log2.log(TAG, "panToPoint scale[" + currentScale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");

                ObjectAnimator scrollXAni = ObjectAnimator.ofInt(MelvovioMapView.this, "scrollX", getScrollX(), (int) xScrollTo);
                ObjectAnimator scrollYAni = ObjectAnimator.ofInt(MelvovioMapView.this, "scrollY", getScrollY(), (int) yScrollTo);

                scrollXAni.setDuration(300);
                scrollXAni.start();

                scrollYAni.setDuration(300);
                scrollYAni.start();
            }
        });
    }

    public void moveToPoint(float px, float py) {
        // Uses the same centring formula as panToPoint but sets the scroll position directly, with
        // no animation.
        post(new Runnable() {
            @Override
            public void run() {
                Log2.log(TAG, "moveToPoint x[" + px + "] y[" + py + "]");
                float currentScale = getScale();

                float xScrollTo = (px * currentScale) - (getWidth() / 2);
                float yScrollTo = (py * currentScale) - (getHeight() / 2);

                Log2.log(TAG, "moveToPoint scale[" + currentScale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");

                setScrollX((int) xScrollTo);
                setScrollY((int) yScrollTo);
            }
        });
    }

    public String getCurrentWebViewPackageInfo() {
        PackageInfo pInfo = null;
        // API 26 and above has a public method for this. Older versions reach
        // WebViewFactory.getLoadedPackageInfo by reflection, and any failure leaves pInfo null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pInfo = WebView.getCurrentWebViewPackage();
        } else {
            try {
                final Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                final Method webViewFactoryMethod = webViewFactoryClass.getMethod("getLoadedPackageInfo");
                pInfo = (PackageInfo) webViewFactoryMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pInfo != null) {
            return pInfo.packageName + "[" + pInfo.versionName + "]";
        } else {
            return "Unknown[" + getSettings().getUserAgentString() + "]";
        }
    }

    public void showRoute(String routeJson) {
        // Backslashes are escaped before single quotes, so the backslash added for a quote is not
        // doubled. For example, a'b becomes a\'b inside the single-quoted JavaScript string.
        evaluateJavascript("javascript:Melvovio.Map.showRoute('"+routeJson.replace("\\", "\\\\").replace("'", "\\'")+"')", null);
    }

    @Keep
    public void setScaleOfView(float scale) {
        // zoomBy takes a relative factor, so dividing the target by the current scale reaches the
        // absolute value; for example, current 2.0 and target 2.8 give zoomBy(1.4).
        zoomBy(scale / getScale());
    }

    public void addFromMarkerToCluster(String marker) {
        // The marker is placed in a template literal with the role "from"; the callback only logs
        // when evaluation finishes.
        evaluateJavascript("javascript:Melvovio.Map.addMarker(`" + marker + "`,`from`)",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log2.log(TAG, "addFromMarkerToCluster execution complete");
                    }
                });
    }

    public void addToMarkerToCluster(String marker) {
        // Same as addFromMarkerToCluster, but with the role "to".
        evaluateJavascript("javascript:Melvovio.Map.addMarker(`" + marker + "`,`to`)",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log2.log(TAG, "addToMarkerToCluster execution complete");
                    }
                });
    }

    public void toggleDebug(boolean debug) {
        // The Java boolean is concatenated as the literal true or false, which JavaScript parses
        // as a boolean.
        evaluateJavascript("javascript:Melvovio.Map.debugMode(" + debug + ")", null);
    }

    public void clearAllOverlays() {
        evaluateJavascript("javascript:Melvovio.Map.clear()", null);
    }
}
