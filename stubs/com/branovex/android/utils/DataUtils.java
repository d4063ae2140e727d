// Stand-in for the player SDK's data utility.
package com.branovex.android.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataUtils {

    private DataUtils() {
    }

    /**
     * Each key of the bundle into a JSONObject, a nested Bundle as a nested object; a null bundle
     * gives an empty object.
     */
    public static JSONObject bundleToJSON(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                json.put(key, value instanceof Bundle ? bundleToJSON((Bundle) value) : JSONObject.wrap(value));
            }
        }
        return json;
    }
}
