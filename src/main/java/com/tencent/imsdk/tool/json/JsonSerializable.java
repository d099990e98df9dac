package com.tencent.imsdk.tool.json;

import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Base of the IMSDK models sent as JSON: read like the MSDK models, and written back by
 * toJSONString, one key for each non-null {@link JsonProp} field.
 */
public class JsonSerializable extends com.tencent.gcloud.msdk.tools.json.JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        for (Class<?> c = getClass(); c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                if (prop != null) {
                    field.setAccessible(true);
                    try {
                        json.put(prop.value(), field.get(this));
                    } catch (IllegalAccessException e) {
                        throw new JSONException(prop.value() + ": " + e.getMessage());
                    }
                }
            }
        }
        return json.toString();
    }
}
