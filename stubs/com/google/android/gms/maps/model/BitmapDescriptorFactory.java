/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services and its renderer
 * on a device: makes marker icons from bitmaps.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no map initialization here; Google Maps throws without it.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
