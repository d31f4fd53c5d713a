/*
 * Keeps the rider's shortcuts in LiveData as a map from id to ShortcutItem. The map is loaded
 * lazily from one JSON string in private preferences, where each id maps to an object holding a
 * name and a cluster. add puts the item in the map, rewrites the whole JSON from it, saves that in
 * the background and posts the map to observers.
 */
package app.shortcuts;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @brief the rider's shortcuts by id, kept in the app's preferences as a JSON object
 *
 */
public class ShortcutStore extends AndroidViewModel {
    public static final String PREFERENCES = "shortcuts";
    public static final String KEY = "shortcuts";

    public MutableLiveData<HashMap<String, ShortcutItem>> shortcuts;

    public ShortcutStore(@NonNull Application application) {
        super(application);
    }

    private SharedPreferences preferences() {
        return getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public MutableLiveData<HashMap<String, ShortcutItem>> getShortcuts() {
        if (shortcuts == null) {
            HashMap<String, ShortcutItem> saved = new HashMap<>();
            try {
                // A missing key reads as "{}", giving an empty map; a malformed string or an entry
                // that is not an object ends the loop and keeps the entries read so far.
                JSONObject json = new JSONObject(preferences().getString(KEY, "{}"));
                Iterator<String> ids = json.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    JSONObject item = json.getJSONObject(id);
                    // optString turns a missing name or cluster into an empty string instead of
                    // failing.
                    saved.put(id, new ShortcutItem(id, item.optString("name"), item.optString("cluster")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shortcuts = new MutableLiveData<>(saved);
        }
        return shortcuts;
    }

    public void add(ShortcutItem shortcut) {
        // A shortcut with an id already present replaces the old one.
        HashMap<String, ShortcutItem> all = getShortcuts().getValue();
        all.put(shortcut.id, shortcut);
        JSONObject json = new JSONObject();
        try {
            for (ShortcutItem item : all.values()) {
                json.put(item.id, new JSONObject().put("name", item.name).put("cluster", item.clusterCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes in the background; the whole map is serialised each time, so after each add
        // the saved JSON matches the map.
        preferences().edit().putString(KEY, json.toString()).apply();
        // Posts the same map instance again so observers are notified; setValue has to run on the
        // main thread.
        getShortcuts().setValue(all);
    }

    public boolean isShortcut(String id) {
        return getShortcuts().getValue().containsKey(id);
    }
}
