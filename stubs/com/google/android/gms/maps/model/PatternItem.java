/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services and its renderer
 * on a device: one element of a line pattern.
 */
package com.google.android.gms.maps.model;

public class PatternItem {
}
