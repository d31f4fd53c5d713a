/*
 * Describes the last step of a stepped route as JSON. Neither map highlights a leg, both maps
 * focus on the same cluster, and the geo map receives the destination's latitude and longitude.
 */
package app.routing.stepthrough;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalLegStep extends RouteStep {
    public String title;
    public String cluster;
    public String latitude;
    public String longitude;
    public boolean walking = false;

    public FinalLegStep() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject endLeg = new JSONObject();

        try {
            endLeg.put("is_walking", this.walking);
            // Both show_leg flags are false, unlike the start and transit steps. If a put fails,
            // the keys after it stay unset, but the partly filled object is still returned.
            endLeg.put("svg_map_show_leg", false);
            endLeg.put("geo_map_show_leg", false);
            endLeg.put("svg_map_cluster", this.cluster);
            endLeg.put("geo_map_cluster", this.cluster);
            endLeg.put("is_final_leg", true);
            endLeg.put("geo_map_latitude", this.latitude);
            endLeg.put("geo_map_longitude", this.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return endLeg;
    }
}
