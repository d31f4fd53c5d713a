/*
 * Builds a JSON object whose single "action" key is "back"; a JSONException is only printed and
 * the object is still returned.
 */
package app.routing.stepthrough;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackActionHelper {
    public static JSONObject backAction() {
        JSONObject backAction = new JSONObject();

        try {
            backAction.put("action", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return backAction;
    }
}
