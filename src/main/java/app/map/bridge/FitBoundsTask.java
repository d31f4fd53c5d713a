/*
 * A Runnable that fits the map to a box when the box has width and height. Otherwise it moves the
 * map to the given centre point.
 */
package app.map.bridge;

import com.melvovio.svg.library.MelvovioMapView;

/**
 * Fits the map's bounds into the view once the page is initialised; without bounds, centres the map.
 */
public final class FitBoundsTask implements Runnable {
    public final MelvovioMapView mapView;
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;
    public final int centreX;
    public final int centreY;

    public FitBoundsTask(MelvovioMapView mapView, int top, int bottom, int left, int right, int centreX, int centreY) {
        this.mapView = mapView;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.centreX = centreX;
        this.centreY = centreY;
    }

    @Override
    public void run() {
        // Both sides must be positive: left 10, right 200, top 5, bottom 300 fits that box. A flat
        // box such as left 50, right 50 falls back to the centre point.
        if (right > left && bottom > top) {
            mapView.scaleToBoundingBox(left, top, right, bottom);
        } else {
            mapView.moveToPoint(centreX, centreY);
        }
    }
}
