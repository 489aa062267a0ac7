package com.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads fields out of the server's JSON replies, such as {"return":{"code":"200",...},"data":{...}}.
 * The source is a JSON text or a JSONObject. A string field that is missing, or a source that is
 * not a JSON object, reads as ""; an object or array field reads as its JSON text; a number that
 * can't be read reads as -1; a missing array reads as null.
 */
public class JsonHelper {

    private JsonHelper() {
    }

    private static JSONObject toObject(Object json) {
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /** The field {@code key} of {@code json} as text, "" when it is missing. */
    public static String getString2(Object json, String key) {
        JSONObject object = toObject(json);
        if (object == null || key == null) {
            return "";
        }
        return object.optString(key, "");
    }

    public static String getString(Object json, String key) {
        return getString2(json, key);
    }

    public static String getStringField(Object json, String key) {
        return getString2(json, key);
    }

    public static String getStringValue(Object json, String key) {
        return getString2(json, key);
    }

    public static String getValue(Object json, String key) {
        return getString2(json, key);
    }

    public static String getJsonValue(Object json, String key) {
        return getString2(json, key);
    }

    public static String getField(Object json, String key) {
        return getString2(json, key);
    }

    /** The field {@code key} of {@code json} as a number (numeric text counts), -1 when unreadable. */
    public static int getInt2(Object json, String key) {
        String value = getString2(json, key).trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return -1;
            }
        }
    }

    /** The field {@code key} of the object {@code outer} inside {@code json}, as in ("return", "code"). */
    public static int getNestedInt(Object json, String outer, String key) {
        return getInt2(getString2(json, outer), key);
    }

    public static int getInt(Object json, String outer, String key) {
        return getNestedInt(json, outer, key);
    }

    /** The array field {@code key} of {@code json}, null when it is missing or not an array. */
    public static JSONArray getJsonArray(Object json, String key) {
        JSONObject object = toObject(json);
        if (object == null || key == null) {
            return null;
        }
        return object.optJSONArray(key);
    }
}
