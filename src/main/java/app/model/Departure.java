package app.model;

import android.content.Context;

import com.melvovio.torontosubway.R;

import app.network.TransitNetwork;

import org.json.JSONObject;

/**
 * @brief one departure from a station: its service, destination, and scheduled and expected times ("HH:mm:ss")
 *
 */
public class Departure {
    public final JSONObject json;
    public final String scheduledTime;

    public Departure(JSONObject json) {
        this.json = json;
        this.scheduledTime = json.optString("scheduled_time");
    }

    public TransitNetwork.Service getRoute(String stationId, TransitNetwork network) {
        return network.findService(json.optString("service_code"));
    }

    public String getExpectedTime() {
        return json.optString("expected_time", scheduledTime);
    }

    public String getTimeText(Context context) {
        return getExpectedTime().substring(0, 5);
    }

    /**
     * @return "tomorrow" for a departure after midnight, otherwise nothing
     */
    public String getDateText(Context context) {
        return json.optBoolean("tomorrow") ? context.getString(R.string.tomorrow) : "";
    }
}
