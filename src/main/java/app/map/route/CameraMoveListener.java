/*
 * On each camera move, sets the fragment's zoomBand to the ZoomBand whose range holds the camera's
 * current zoom.
 */
package app.map.route;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps the street map's zoom band in step with the camera's zoom.
 */
public final class CameraMoveListener implements GoogleMap.OnCameraMoveListener {
  public final GoogleMapFragment owner;
  public final GoogleMap googleMap;

  public CameraMoveListener(GoogleMapFragment googleMapFragment, GoogleMap googleMap) {
    this.owner = googleMapFragment;
    this.googleMap = googleMap;
  }

  @Override
  public final void onCameraMove() {
    float zoom = googleMap.getCameraPosition().zoom;
    for (GoogleMapFragment.ZoomBand band : GoogleMapFragment.ZoomBand.values()) {
      // Each range includes minZoom but not maxZoom. With no break, a later matching band
      // overrides an earlier one. With no match, zoomBand stays unchanged.
      if (zoom >= band.minZoom && zoom < band.maxZoom) {
        owner.zoomBand = band;
      }
    }
  }
}
