package app.route;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Tasks;
import com.melvovio.isubway.onboarding.OnboardingManager;

import app.network.TransitNetwork;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @brief the state of the map screen: its cards, sheets and map commands
 *
 */
public class MapStateViewModel extends AndroidViewModel {
    public static final String TAG = "MapStateViewModel";

    public enum LocationStatus {
        FOUND,
        FAILED
    }

    public enum MapAction {
        ACTION_CLEAR,
        ACTION_SELECT,
        ACTION_LOCATE
    }

    public final Executor executor = Executors.newSingleThreadExecutor();

    public MutableLiveData<Integer> sheetTopPosition;
    public MutableLiveData<MapAction> mapAction;
    public MutableLiveData<LocationStatus> locationStatus;
    public MutableLiveData<Integer> nearestPosition;
    public MutableLiveData<ArrayList<String>> savedStations = new MutableLiveData<>();
    public MutableLiveData<Boolean> onboardingRequired = new MutableLiveData<>();
    public MutableLiveData<Pair<String, String>> routeRequest;

    public MapStateViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> sheetTopPosition() {
        if (sheetTopPosition == null) {
            sheetTopPosition = new MutableLiveData<>();
        }
        return sheetTopPosition;
    }

    public MutableLiveData<MapAction> getMapAction() {
        if (mapAction == null) {
            mapAction = new MutableLiveData<>();
        }
        return mapAction;
    }

    public MutableLiveData<LocationStatus> getLocationStatus() {
        if (locationStatus == null) {
            locationStatus = new MutableLiveData<>();
        }
        return locationStatus;
    }

    // the position in the network's stops of the station nearest to the rider
    public MutableLiveData<Integer> getNearestPosition() {
        if (nearestPosition == null) {
            nearestPosition = new MutableLiveData<>();
        }
        return nearestPosition;
    }

    public MutableLiveData<ArrayList<String>> getSavedStations() {
        return savedStations;
    }

    // the stations of a route asked for by name: the start station and the end station
    public MutableLiveData<Pair<String, String>> getRouteRequest() {
        if (routeRequest == null) {
            routeRequest = new MutableLiveData<>();
        }
        return routeRequest;
    }

    public void findRoute(String startName, String endName) {
        getRouteRequest().postValue(new Pair<>(startName, endName));
    }

    public void loadSavedStations() {
        executor.execute(new LoadSavedTask(this));
    }

    public void removeSavedStation(String stationName) {
        executor.execute(new RemoveSavedTask(this, stationName));
    }

    public void checkOnboarding() {
        executor.execute(new OnboardingCheckTask(this, new OnboardingManager()));
    }

    public void invokeFindRoute(TransitNetwork network, String startName, String endName) {
        executor.execute(new InvokeTask(this, network, startName, endName));
    }

    /**
     * @brief checks whether the device can locate the rider, then publishes the nearest station
     * (or the FAILED status) through LocationSettingsListener
     */
    public void checkLocationSettings(Activity activity, TransitNetwork network) {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocation = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationSettingsStates states = new LocationSettingsStates(gps, networkLocation, false, gps, networkLocation, false);
        Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)))
                .addOnCompleteListener(new LocationSettingsListener(this, activity, network));
    }
}
