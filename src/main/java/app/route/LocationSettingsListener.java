/*
 * Receives the result of a location settings check. When location is usable and permission is
 * granted, it asks for the last known location and hands the result to a LocationSuccessListener
 * that shares this listener's view model and network. Every other outcome sets the location status
 * to FAILED.
 */
package app.route;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.location.LocationHelper;
import app.network.TransitNetwork;
import app.util.Log2;

/**
 * @brief checks location settings and requests the user location if it is usable and permitted
 */
public class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
    public final MapStateViewModel viewModel;
    public final Activity activity;
    public final TransitNetwork clusters;

    public LocationSettingsListener(MapStateViewModel viewModel, Activity activity, TransitNetwork clusters) {
        this.viewModel = viewModel;
        this.activity = activity;
        this.clusters = clusters;
    }

    @Override
    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        // Each failure branch below writes FAILED with setValue, which must be called on the main
        // thread.
        MapStateViewModel.LocationStatus failStatus = MapStateViewModel.LocationStatus.FAILED;
        try {
            // getResult throws when the settings task failed, so that case reaches the catch and
            // marks the status FAILED.
            LocationSettingsResponse response = task.getResult();
            if (response != null && response.getLocationSettingsStates().isLocationUsable()) {
                LocationHelper helper = LocationHelper.Companion.getInstance(activity);
                boolean permitted = helper.hasLocationPermission(activity);
                Log2.debug(MapStateViewModel.TAG, "location permission = " + permitted);
                if (permitted) {
                    // On this path no status is set here; LocationSuccessListener reports the
                    // outcome once the location arrives.
                    helper.requestLastLocation(activity, new LocationSuccessListener(this, clusters));
                } else {
                    Log2.error(MapStateViewModel.TAG, "no location permission, or disabled");
                    viewModel.getLocationStatus().setValue(failStatus);
                }
            } else {
                Log2.error(MapStateViewModel.TAG, "isLocationUsable false");
                viewModel.getLocationStatus().setValue(failStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.getLocationStatus().setValue(failStatus);
        }
    }
}
