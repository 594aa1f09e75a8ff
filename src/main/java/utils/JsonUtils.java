package utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON values: a missing object or key gives null (false for a flag).
 */
public class JsonUtils {
    public static String optString(JSONObject o, String key) {
        return o != null && o.has(key) && !o.isNull(key) ? o.optString(key) : null;
    }

    public static String getString(JSONObject o, String key) {
        return optString(o, key);
    }

    public static Long getLong(JSONObject o, String key) {
        return o != null && o.has(key) && !o.isNull(key) ? Long.valueOf(o.optLong(key)) : null;
    }

    public static boolean optBoolean(JSONObject o, String key) {
        return o != null && o.optBoolean(key);
    }

    public static JSONArray optArray(JSONObject o, String key) {
        return o != null ? o.optJSONArray(key) : null;
    }

    public static JSONArray getArray(JSONObject o, String key) {
        return optArray(o, key);
    }

    public static JSONArray optJSONArray(JSONObject o, String key) {
        return optArray(o, key);
    }

    public static JSONObject optObject(JSONObject o, String key) {
        return o != null ? o.optJSONObject(key) : null;
    }

    public static JSONObject optJSONObject(JSONObject o, String key) {
        return optObject(o, key);
    }

    public static JSONObject optJsonObject(JSONObject o, String key) {
        return optObject(o, key);
    }

    public static JSONObject getJsonObject(JSONObject o, String key) throws org.json.JSONException {
        return optObject(o, key);
    }
}
