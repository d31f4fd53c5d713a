/*
 * Base type for the stepped route cards; each subclass turns itself into a JSON object.
 */
package app.routing.stepthrough;

import org.json.JSONObject;

public abstract class RouteStep {
    abstract public JSONObject toJson();
}
