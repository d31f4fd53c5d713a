/*
 * Checks the location permission and reads the newest last-known location from the providers
 * LocationManager reports as enabled. It hands that location, or null, straight to an
 * OnSuccessListener.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Location access: the permission check and the last location that Android's LocationManager knows.
 */
class LocationHelper private constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun hasLocationPermission(activity: Activity): Boolean {
        // Either permission is enough, so a coarse-only grant counts as having location access.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Hands the newest location of any provider (or null) to the listener.
     */
    @SuppressLint("MissingPermission")
    fun requestLastLocation(activity: Activity, listener: OnSuccessListener<Any?>) {
        // Providers with no stored location drop out, and the fix with the largest time wins. With
        // none left, last is null.
        val last = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        listener.onSuccess(last)
    }

    companion object {
        fun getInstance(activity: Activity): LocationHelper {
            // Each call builds a new helper, which holds the application context rather than the
            // activity.
            return LocationHelper(activity.applicationContext)
        }
    }
}
