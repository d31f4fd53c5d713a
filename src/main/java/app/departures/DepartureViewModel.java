/*
 * Holds the station selection the departures screen works from and a lazily created LiveData
 * carrying departures JSON.
 */
package app.departures;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.PointOfInterest;
import app.network.TransitNetwork;
import app.route.RouteViewModel;

import org.json.JSONObject;

public class DepartureViewModel extends ViewModel {
    public static final String TAG = "DepartureViewModel";
    public RouteViewModel.Direction selection;
    public PointOfInterest poi;
    public TransitNetwork.ItineraryStop stop;
    public MutableLiveData<JSONObject> departuresJson;

    /**
     * Creates the LiveData on first request, so every caller gets the same instance. Read it
     * through this getter instead of the field, which stays null until the first call.
     */
    public MutableLiveData<JSONObject> getDepartures() {
        if (this.departuresJson == null) {
            this.departuresJson = new MutableLiveData<>();
        }
        return this.departuresJson;
    }
}
