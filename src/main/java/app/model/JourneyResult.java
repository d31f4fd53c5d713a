/*
 * Wraps a journey JSON object: the outer class reads leg count, duration and clock times from
 * "journey", and Leg reads one element of "leg_list". Stop names prefer the network's station name
 * over the name stored in the JSON. Only isValid, getLegs, getLegCount and hasRoute guard against
 * a missing "journey"; call isValid before the duration and time getters.
 */
package app.model;

import android.content.Context;
import android.text.format.DateFormat;

import app.network.TransitNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * @brief a planned journey: the journey JSON with its "journey"."leg_list" legs
 *
 */
public class JourneyResult {
    public static final String TAG = "JourneyResult";

    /**
     * @brief one leg of the journey, read from its JSON
     */
    public static class Leg {
        public final JSONObject json;

        public Leg(JSONObject json) {
            this.json = json;
        }

        public String getService() {
            return json.optString("service_code");
        }

        /**
         * Start and end codes read the leg's "start" and "end" objects, which must be present.
         */
        public String getStartCode() {
            return json.optJSONObject("start").optString("code");
        }

        public String getEndCode() {
            return json.optJSONObject("end").optString("code");
        }

        public String getStartName(TransitNetwork network) {
            return nameOf(json.optJSONObject("start"), network);
        }

        public String getEndName(TransitNetwork network) {
            return nameOf(json.optJSONObject("end"), network);
        }

        private static String nameOf(JSONObject end, TransitNetwork network) {
            // With no network, or no station found for the code, the name stored in the JSON end
            // is used instead.
            TransitNetwork.ItineraryStop stop = network == null ? null : network.findStation(end.optString("code"));
            return stop != null ? stop.getName() : end.optString("name");
        }

        public boolean isWalking() {
            // A leg walks when its service code is "WALK" in any letter case.
            return "WALK".equalsIgnoreCase(getService());
        }

        /**
         * @return true for a walk between two stations, which changes line rather than leaving the network
         */
        public boolean isTransfer() {
            return json.optBoolean("transfer");
        }

        /**
         * isChange answers exactly as isTransfer does.
         */
        public boolean isChange() {
            return isTransfer();
        }

        public int getDurationMinutes() {
            return json.optInt("duration");
        }
    }

    public final JSONObject json;

    public JourneyResult(JSONObject json) {
        this.json = json;
    }

    public boolean isValid() {
        // A null json or a missing "journey" object makes the result invalid.
        return json != null && json.optJSONObject("journey") != null;
    }

    public boolean hasRoute() {
        return getLegCount() > 0;
    }

    public JSONArray getLegs() {
        JSONObject journey = json.optJSONObject("journey");
        return journey == null ? null : journey.optJSONArray("leg_list");
    }

    public int getLegCount() {
        JSONArray legs = getLegs();
        return legs == null ? 0 : legs.length();
    }

    public Leg getLeg(int index) {
        // Requires a leg list; guard with hasRoute first.
        return new Leg(getLegs().optJSONObject(index));
    }

    public int getDurationMinutes() {
        return json.optJSONObject("journey").optInt("duration");
    }

    public String getStartTimeText(Context context) {
        // start_time is read as epoch milliseconds and shown in the device's 12- or 24-hour style.
        return DateFormat.getTimeFormat(context).format(new Date(json.optJSONObject("journey").optLong("start_time")));
    }

    public String getEndTimeText(Context context) {
        long start = json.optJSONObject("journey").optLong("start_time");
        // End time is start plus duration; e.g. 25 minutes adds 1,500,000 ms, and the long literal
        // keeps the product from overflowing int.
        return DateFormat.getTimeFormat(context).format(new Date(start + getDurationMinutes() * 60000L));
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
