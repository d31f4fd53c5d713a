/*
 * Turns a RouteFinder path into the journey JSON, wrapped in a JourneyResult. Each segment becomes
 * one leg with its start and end stops, intermediate stops, service code, mode, minutes and a
 * transfer flag set for walking. The minutes of all legs add up to the journey duration. A null
 * path still yields a journey, with an empty leg list and a duration of zero.
 */
package app.network;

import app.model.JourneyResult;
import app.model.StationRef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief builds the journey JSON of a path found by RouteFinder: one leg per segment
 *
 */
public class JourneyBuilder {

    /**
     * @return the journey from one station to the other; with no path its leg list is empty
     */
    public JourneyResult build(StationRef from, StationRef to, RouteFinder.Path path) throws JSONException {
        JSONArray legList = new JSONArray();
        int duration = 0;
        if (path != null) {
            TransitNetwork network = path.network;
            for (RouteFinder.Segment segment : path.segments) {
                TransitNetwork.Line line = network.lines[segment.lineIndex];
                TransitNetwork.Service service = network.services[line.serviceIndex];
                int stopCount = segment.stopIndices.size();
                // A leg's time is its hops times the line's minutes per hop: 4 stops on a 2-minute
                // line give 3 hops and 6 minutes. Paths from findPath keep only segments of two or
                // more stops, so this is never negative for them.
                int legMinutes = (stopCount - 1) * line.minutes;
                duration += legMinutes;

                JSONObject leg = new JSONObject();
                leg.put("start", stopJson(network, segment.stopIndices.get(0)));
                leg.put("end", stopJson(network, segment.stopIndices.get(stopCount - 1)));
                JSONArray intermediate = new JSONArray();
                // Skips the first and last stop, which are already written as start and end, so a
                // two-stop leg gets an empty array.
                for (int s = 1; s < stopCount - 1; s++) {
                    intermediate.put(stopJson(network, segment.stopIndices.get(s)));
                }
                leg.put("intermediate_stops", intermediate);
                leg.put("service_code", service.serviceCode);
                leg.put("mode", service.getMode());
                leg.put("duration", legMinutes);
                leg.put("transfer", service.isWalking());
                legList.put(leg);
            }
        }
        JSONObject journey = new JSONObject();
        journey.put("from", from.id);
        journey.put("to", to.id);
        // The start time is the moment of building, in epoch milliseconds, not any departure read
        // from the network.
        journey.put("start_time", System.currentTimeMillis());
        journey.put("duration", duration);
        journey.put("leg_list", legList);
        // The journey object is nested under a "journey" key of the outer object handed to
        // JourneyResult.
        return new JourneyResult(new JSONObject().put("journey", journey));
    }

    private static JSONObject stopJson(TransitNetwork network, int stopIndex) throws JSONException {
        TransitNetwork.ItineraryStop stop = network.stops[stopIndex];
        // Coordinates are written as strings, not as JSON numbers.
        return new JSONObject()
                .put("code", stop.code)
                .put("name", stop.name)
                .put("geo_lat", String.valueOf(stop.lat))
                .put("geo_long", String.valueOf(stop.lng));
    }
}
