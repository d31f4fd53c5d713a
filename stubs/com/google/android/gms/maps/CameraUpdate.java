/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services and its renderer
 * on a device: a camera move: the point to centre on and, if given, the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
