/*
 * Describes the first step of a route leg as JSON for the maps and supplies a translated leg name.
 * A walking start hides the SVG leg and focuses its cluster instead; otherwise SVG leg 0 is shown.
 * When every put succeeds, the geo map shows this step's leg and receives its coordinates.
 */
package app.routing.stepthrough;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Translator;

public class StartLegStep extends RouteStep {
    public int legIndex;
    public String startName;
    public JSONObject service;
    public String mode;
    public String name;
    public String cluster;
    public String latitude;
    public String longitude;
    public boolean walking = false;

    public StartLegStep() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject waitLeg = new JSONObject();

        try {
            waitLeg.put("is_start_leg", true);
            waitLeg.put("is_walking", this.walking);
            if (this.walking) {
                waitLeg.put("svg_map_show_leg", false);
                waitLeg.put("svg_map_cluster", this.cluster);
            } else {
                waitLeg.put("svg_map_show_leg", true);
                waitLeg.put("svg_map_leg", 0);
            }

            waitLeg.put("geo_map_show_leg", true);
            // The geo leg comes from legIndex, while the SVG leg written above is fixed at 0.
            waitLeg.put("geo_map_leg", this.legIndex);
            waitLeg.put("geo_map_latitude", this.latitude);
            waitLeg.put("geo_map_longitude", this.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return waitLeg;
    }

    /**
     * Returns name through the Translator when translation is enabled, and otherwise returns name
     * as stored.
     */
    public String localizedName() {
        if (Translator.getInstance().isEnabled()) {
            return Translator.getInstance().translate(this.name);
        } else {
            return this.name;
        }
    }
}
