package app.route;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.isubway.onboarding.OnboardingManager;

import app.network.TransitNetwork;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @brief the state of the map screen: its cards, sheets and map commands
 *
 */
public class MapStateViewModel extends AndroidViewModel {
    /**
     * Tag for this view model's log lines.
     */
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

    /**
     * @brief the time of the rider's last action; past IDLE_MILLIS without one, the screen is idle
     */
    public static class IdleTimer {
        /**
         * Ten minutes: 10 * 60 * 1000 = 600,000 ms. It is compared with differences of
         * elapsedRealtime, which keeps counting during deep sleep and ignores wall-clock changes.
         */
        public static final long IDLE_MILLIS = 10 * 60 * 1000L;
        /**
         * Set when the timer is made, so a new screen counts as active for its first ten minutes.
         */
        public long lastAction = SystemClock.elapsedRealtime();

        public void reset() {
            lastAction = SystemClock.elapsedRealtime();
        }
    }

    /**
     * @brief an event without a value: each trigger is a new one
     */
    public static class Event extends MutableLiveData<Long> {
        /**
         * The value is the trigger time, so each trigger carries a different value from the last.
         * setValue may only be called on the main thread; LiveData throws otherwise.
         */
        public void trigger() {
            setValue(SystemClock.elapsedRealtime());
        }
    }

    /**
     * A single thread runs the tasks one at a time, in the order they were submitted. A removal
     * queued before a load is therefore done before that load reads the stations.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final IdleTimer idleTimer = new IdleTimer();
    // the route's ends are being swapped
    public final Event swapEvent = new Event();

    /**
     * These two are plain fields outside the named map below; getSavedStations returns this same
     * object.
     */
    public MutableLiveData<ArrayList<String>> savedStations = new MutableLiveData<>();
    public MutableLiveData<Boolean> onboardingRequired = new MutableLiveData<>();

    /**
     * Holds one MutableLiveData per name for the life of the view model. Every caller of a getter
     * therefore observes the same object.
     */
    private final HashMap<String, MutableLiveData<?>> liveData = new HashMap<>();

    public MapStateViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Queued tasks still run, but new ones are refused. A load or check asked for after this
        // throws RejectedExecutionException.
        executor.shutdown();
    }

    /**
     * The cast is unchecked. Each name must be used by one getter with one type; otherwise the
     * mismatch shows only where a value is read, as a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T> MutableLiveData<T> live(String name) {
        MutableLiveData<?> data = liveData.get(name);
        // Created on first use, so a getter never returns null, even before any value has been
        // set.
        if (data == null) {
            data = new MutableLiveData<T>();
            liveData.put(name, data);
        }
        return (MutableLiveData<T>) data;
    }

    // the sheet's top position, in pixels
    public MutableLiveData<Integer> sheetTopPosition() {
        return live("sheetTopPosition");
    }

    public MutableLiveData<MapAction> getMapAction() {
        return live("mapAction");
    }

    public MutableLiveData<LocationStatus> getLocationStatus() {
        return live("locationStatus");
    }

    // the position in the network's stops of the station nearest to the rider
    public MutableLiveData<Integer> getNearestPosition() {
        return live("nearestPosition");
    }

    // the code of the station nearest to the centre of the SVG map
    public MutableLiveData<String> getNearestStation() {
        return live("nearestStation");
    }

    public MutableLiveData<ArrayList<String>> getSavedStations() {
        return savedStations;
    }

    // the stations of a route asked for by name: the start station and the end station
    public MutableLiveData<Pair<String, String>> getRouteRequest() {
        return live("routeRequest");
    }

    // the card on show: "station", "route", "stepthrough" or "search"
    public MutableLiveData<String> getActiveFragment() {
        return live("activeFragment");
    }

    // the leg command for both maps: a leg to show, a station to locate, or {"action":"back"}
    public MutableLiveData<JSONObject> getPendingAction() {
        return live("pendingAction");
    }

    // the station sheet's and the route sheet's BottomSheetBehavior states
    public MutableLiveData<Integer> getStationCardState() {
        return live("stationCardState");
    }

    public MutableLiveData<Integer> getRouteCardState() {
        return live("routeCardState");
    }

    // 0 with no endpoint, 1 with one, 2 with both
    public MutableLiveData<Integer> getRouteStage() {
        return live("routeStage");
    }

    public MutableLiveData<Integer> getMapMode() {
        return live("mapMode");
    }

    public MutableLiveData<Integer> getSheetMode() {
        return live("sheetMode");
    }

    public MutableLiveData<Integer> getToolbarState() {
        return live("toolbarState");
    }

    public MutableLiveData<Integer> getButtonState() {
        return live("buttonState");
    }

    public MutableLiveData<Integer> getLegMode() {
        return live("legMode");
    }

    public MutableLiveData<Integer> getStationMode() {
        return live("stationMode");
    }

    public MutableLiveData<Integer> getStatusMode() {
        return live("statusMode");
    }

    public MutableLiveData<Integer> getRouteMode() {
        return live("routeMode");
    }

    public MutableLiveData<Integer> getCameraState() {
        return live("cameraState");
    }

    public MutableLiveData<String> getSelectedStop() {
        return live("selectedStop");
    }

    public MutableLiveData<Integer> getStatusBarHeight() {
        return live("statusBarHeight");
    }

    public MutableLiveData<Float> getZoomLevel() {
        return live("zoomLevel");
    }

    public MutableLiveData<Float> getScale() {
        return live("scale");
    }

    // the street map's state: its network drawing, the end being chosen, loading, errors and the get-here target
    public MutableLiveData<Integer> network() {
        return live("network");
    }

    public MutableLiveData<Integer> selection() {
        return live("selection");
    }

    public MutableLiveData<Boolean> loading() {
        return live("loading");
    }

    public MutableLiveData<String> error() {
        return live("error");
    }

    public MutableLiveData<String> target() {
        return live("target");
    }

    // the sheets' peek height, their largest height and the space under them, in pixels
    public MutableLiveData<Integer> getPeekHeight() {
        return live("peekHeight");
    }

    public MutableLiveData<Float> getPeekRatio() {
        return live("peekRatio");
    }

    public MutableLiveData<Integer> getMaxPanelHeight() {
        return live("maxPanelHeight");
    }

    public MutableLiveData<Integer> getBottomOffset() {
        return live("bottomOffset");
    }

    // the slide offset of the sheet on show
    public MutableLiveData<Float> getSlideOffset() {
        return live("slideOffset");
    }

    /**
     * @return true while the rider has acted on the screen within IdleTimer.IDLE_MILLIS
     */
    public boolean isActive() {
        // For example, a last action at 1,000,000 ms and now at 1,600,000 ms gives exactly 600,000
        // ms, which is not less than IDLE_MILLIS, so the screen is idle.
        return SystemClock.elapsedRealtime() - idleTimer.lastAction < IdleTimer.IDLE_MILLIS;
    }

    /**
     * @return true unless the route card is being dragged or is settling
     */
    public boolean isReady() {
        // Before any state has been set the value is null, and that counts as ready.
        Integer state = getRouteCardState().getValue();
        // The Integer is unboxed against the int constants, so this compares values, not
        // references.
        return state == null || (state != BottomSheetBehavior.STATE_DRAGGING && state != BottomSheetBehavior.STATE_SETTLING);
    }

    public void findRoute(String startName, String endName) {
        // postValue may be called from any thread. If several posts come before the main thread
        // runs, only the last is delivered.
        getRouteRequest().postValue(new Pair<>(startName, endName));
    }

    public void loadSavedStations() {
        executor.execute(new LoadSavedTask(this));
    }

    public void removeSavedStation(String stationName) {
        executor.execute(new RemoveSavedTask(this, stationName));
    }

    public void checkOnboarding() {
        // Each check runs on the executor with a new OnboardingManager.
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
        // The location settings are built from the GPS and network providers' enabled flags on the
        // device; the remaining two flags are false.
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocation = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationSettingsStates states = new LocationSettingsStates(gps, networkLocation, false, gps, networkLocation, false);
        // Tasks.forResult gives a task that is already complete and successful, so the listener
        // gets this response without any request being made.
        Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)))
                .addOnCompleteListener(new LocationSettingsListener(this, activity, network));
    }
}
