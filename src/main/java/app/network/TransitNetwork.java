package app.network;

import android.location.Location;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * @brief the offline transit network: its services, stops, the lines that serve the stops and
 * the edges between neighbouring stops
 *
 */
public class TransitNetwork {

    /**
     * @brief a service (a subway line, or walking), with its JSON description
     */
    public static class Service {
        public final JSONObject json;
        public final String serviceCode;
        public final String lineId;

        public Service(JSONObject json) {
            this.json = json;
            this.serviceCode = json.optString("code");
            this.lineId = json.optString("line_id", serviceCode);
        }

        public String getName() {
            return json.optString("name");
        }

        public String getLabel() {
            return json.optString("label");
        }

        public String getMode() {
            return json.optString("mode");
        }

        public String getRouteId() {
            return json.optString("route_id", lineId);
        }

        public String getVariant() {
            return json.optString("variant");
        }

        public String getBaseService() {
            return json.optString("base_service");
        }

        public boolean isWalking() {
            return "WALK".equalsIgnoreCase(serviceCode);
        }

        public boolean isDark() {
            return json.optBoolean("dark");
        }
    }

    /**
     * @brief a station (cluster of platforms) with its position and the lines that serve it
     */
    public static class ItineraryStop {
        public String code;
        public String name;
        public double lat;
        public double lng;
        public int position;
        public int[] lineIndices;

        public String getName() {
            return name;
        }

        /**
         * @return true when a walking line joins this station to the station of the given code
         */
        public boolean hasWalkTo(String toCode, TransitNetwork network) {
            ItineraryStop to = network.findStation(toCode);
            if (to == null) {
                return false;
            }
            for (int lineIndex : lineIndices) {
                Line line = network.lines[lineIndex];
                if (network.services[line.serviceIndex].isWalking() && line.indexOf(to.position) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @brief the stops a service calls at, in order, and the minutes between two of them
     */
    public static class Line {
        public int serviceIndex;
        public int[] stopIndices;
        public int minutes;

        public int indexOf(int stopIndex) {
            for (int i = 0; i < stopIndices.length; i++) {
                if (stopIndices[i] == stopIndex) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * @brief two neighbouring stops of a line, as indices into stops
     */
    public static class LegIndexPair {
        public int start;
        public int end;
        public int lineIndex;

        public LegIndexPair(int start, int end, int lineIndex) {
            this.start = start;
            this.end = end;
            this.lineIndex = lineIndex;
        }
    }

    public Service[] services;
    public ItineraryStop[] stops;
    public Line[] lines;
    public LegIndexPair[] edges;

    final HashMap<String, Integer> serviceIndex = new HashMap<>();
    final HashMap<String, Integer> stopIndex = new HashMap<>();

    public Service findService(String code) {
        Integer index = serviceIndex.get(code);
        return index == null ? null : services[index];
    }

    public ItineraryStop findStation(String code) {
        Integer index = stopIndex.get(code);
        return index == null ? null : stops[index];
    }

    /**
     * @return the station nearest to the location, or null when the network has none
     */
    public ItineraryStop findNearestCluster(Location location) {
        ItineraryStop nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (ItineraryStop stop : stops) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), stop.lat, stop.lng, distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = stop;
            }
        }
        return nearest;
    }
}
