package com.tencent.tme.live.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIntReader {

    /** The int at key, or the default when the key is missing; a value that is no number throws. */
    public static int getInt(JSONObject json, String key, int defaultValue) throws JSONException {
        return json.has(key) ? json.getInt(key) : defaultValue;
    }
}
