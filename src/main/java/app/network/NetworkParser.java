/*
 * Builds a TransitNetwork from one JSON payload in three passes that must run in this order:
 * services, then stops, then lines. Each line names its service and stops by code, and these are
 * resolved through the code-to-index maps that the earlier passes fill. While reading lines, the
 * parser records which lines call at each stop and adds one edge for each consecutive pair of
 * stops. A last pass copies those per-stop lists into int arrays. An unknown service or stop code
 * fails the whole parse with a JSONException.
 */
package app.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * @brief parses the bundled network JSON ("services", "stops" and "lines") into a TransitNetwork
 *
 */
public class NetworkParser {

    public TransitNetwork parse(String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        TransitNetwork network = new TransitNetwork();

        JSONArray services = json.getJSONArray("services");
        network.services = new TransitNetwork.Service[services.length()];
        for (int i = 0; i < services.length(); i++) {
            network.services[i] = new TransitNetwork.Service(services.getJSONObject(i));
            // A duplicate service code overwrites the earlier map entry, so lookups find the last
            // one while the array keeps both.
            network.serviceIndex.put(network.services[i].serviceCode, i);
        }

        JSONArray stops = json.getJSONArray("stops");
        network.stops = new TransitNetwork.ItineraryStop[stops.length()];
        ArrayList<ArrayList<Integer>> stopLines = new ArrayList<>();
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stopJson = stops.getJSONObject(i);
            TransitNetwork.ItineraryStop stop = new TransitNetwork.ItineraryStop();
            stop.code = stopJson.getString("code");
            stop.name = stopJson.getString("name");
            stop.lat = stopJson.getDouble("lat");
            stop.lng = stopJson.getDouble("lng");
            // The position equals the array index; RouteFinder relies on this when it indexes
            // stops and compares against the destination.
            stop.position = i;
            network.stops[i] = stop;
            network.stopIndex.put(stop.code, i);
            // One empty list per stop, at the same index, so the line pass can add to
            // stopLines.get(stop).
            stopLines.add(new ArrayList<>());
        }

        JSONArray lines = json.getJSONArray("lines");
        network.lines = new TransitNetwork.Line[lines.length()];
        ArrayList<TransitNetwork.LegIndexPair> edges = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject lineJson = lines.getJSONObject(i);
            TransitNetwork.Line line = new TransitNetwork.Line();
            Integer service = network.serviceIndex.get(lineJson.getString("service"));
            if (service == null) {
                throw new JSONException("unknown service " + lineJson.getString("service"));
            }
            line.serviceIndex = service;
            line.minutes = lineJson.getInt("minutes");
            JSONArray lineStops = lineJson.getJSONArray("stops");
            line.stopIndices = new int[lineStops.length()];
            for (int j = 0; j < lineStops.length(); j++) {
                Integer stop = network.stopIndex.get(lineStops.getString(j));
                if (stop == null) {
                    throw new JSONException("unknown stop " + lineStops.getString(j));
                }
                line.stopIndices[j] = stop;
                // A line that passes the same stop twice adds its index to that stop's list twice.
                stopLines.get(stop).add(i);
                if (j > 0) {
                    // Each stop is joined to the one before it on the line, so n stops give n - 1
                    // edges: A, B, C give A-B and B-C, both tagged with line i.
                    edges.add(new TransitNetwork.LegIndexPair(line.stopIndices[j - 1], stop, i));
                }
            }
            network.lines[i] = line;
        }
        network.edges = edges.toArray(new TransitNetwork.LegIndexPair[0]);

        for (int i = 0; i < network.stops.length; i++) {
            ArrayList<Integer> indices = stopLines.get(i);
            // A stop on no line gets an empty array, not null, so loops over lineIndices need no
            // null check.
            network.stops[i].lineIndices = new int[indices.size()];
            for (int j = 0; j < indices.size(); j++) {
                network.stops[i].lineIndices[j] = indices.get(j);
            }
        }
        return network;
    }
}
