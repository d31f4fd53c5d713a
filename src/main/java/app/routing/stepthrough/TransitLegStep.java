/*
 * Describes a transit step as JSON for the schematic and geo maps and supplies a translated line
 * code. A walking step hides the SVG leg and focuses its cluster instead. When every put succeeds,
 * the geo leg is shown and both leg indexes are written.
 */
package app.routing.stepthrough;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Translator;

public class TransitLegStep extends RouteStep {
    public String startName;
    public String code;
    public String cluster;
    public JSONObject serviceJson;
    public String mode;
    public int svgLegIndex;
    public int geoLegIndex;
    public boolean walking = false;

    public TransitLegStep() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject transitLeg = new JSONObject();

        try {
            transitLeg.put("is_walking", this.walking);
            if (this.walking) {
                transitLeg.put("svg_map_show_leg", false);
                transitLeg.put("svg_map_cluster", this.cluster);
            } else {
                transitLeg.put("svg_map_show_leg", true);
            }

            transitLeg.put("geo_map_show_leg", true);
            // svg_map_leg is written even for walking steps, where svg_map_show_leg is false; the
            // two maps keep separate leg indexes.
            transitLeg.put("svg_map_leg", this.svgLegIndex);
            transitLeg.put("geo_map_leg", this.geoLegIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return transitLeg;
    }

    /**
     * Returns code through the Translator when translation is enabled, and otherwise returns code
     * as stored.
     */
    public String localizedCode() {
        if (Translator.getInstance().isEnabled()) {
            return Translator.getInstance().translate(this.code);
        } else {
            return this.code;
        }
    }
}
