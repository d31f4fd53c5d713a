/*
 * Handles the last known location. It stores the location in the shared LocationCache, marks the
 * status FOUND and publishes the position of the nearest cluster in the transit network. A missing
 * location, network or nearest cluster ends in FAILED.
 */
package app.route;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.common.LocationCache;
import app.network.TransitNetwork;
import util.StringUtils;
import app.util.Log2;

/**
 * @brief stores the user position and publishes the nearest cluster
 */
public final class LocationSuccessListener implements OnSuccessListener {
    public final LocationSettingsListener settingsCallback;
    public final TransitNetwork clusters;

    @Override
    public final void onSuccess(Object o) {
        // The listener is raw, so the result arrives as Object and is cast; a value that is not a
        // Location would throw ClassCastException.
        Location location = (Location) o;
        MapStateViewModel viewModel = settingsCallback.viewModel;
        MapStateViewModel.LocationStatus failStatus = MapStateViewModel.LocationStatus.FAILED;
        Log2.debug(MapStateViewModel.TAG, "initWithUserLocation " + location);
        if (location != null && clusters != null) {
            LocationCache.lastLocation = location;
            // FOUND is set before the cluster search, so a null nearest cluster below overwrites
            // it with FAILED.
            viewModel.getLocationStatus().setValue(MapStateViewModel.LocationStatus.FOUND);
            TransitNetwork.ItineraryStop nearest = clusters.findNearestCluster(location);
            if (nearest != null) {
                Log2.debug(MapStateViewModel.TAG, StringUtils.newBuilder("Nearest cluster is ").append(nearest.name).toString());
                // postValue delivers the position asynchronously, after the status already set
                // above.
                viewModel.getNearestPosition().postValue(nearest.position);
            } else {
                Log2.debug(MapStateViewModel.TAG, "nearest cluster is null");
                viewModel.getLocationStatus().setValue(failStatus);
            }
        } else {
            viewModel.getLocationStatus().setValue(failStatus);
        }
    }

    public LocationSuccessListener(LocationSettingsListener callback, TransitNetwork clusters) {
        this.settingsCallback = callback;
        this.clusters = clusters;
    }
}
