package com.tencent.gcloud.msdk.tools.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Base of the MSDK models read from JSON: the JSON constructors fill every {@link JsonProp} field of
 * the subclass (and of its superclasses) whose key is present and not null; other fields keep their
 * defaults. A value of the wrong type throws JSONException.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Class<?> c = getClass(); c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                if (prop != null && !json.isNull(prop.value())) {
                    setField(field, json, prop.value());
                }
            }
        }
    }

    private void setField(Field field, JSONObject json, String key) throws JSONException {
        Class<?> type = field.getType();
        field.setAccessible(true);
        try {
            if (type == int.class) {
                field.setInt(this, json.getInt(key));
            } else if (type == long.class) {
                field.setLong(this, json.getLong(key));
            } else if (type == boolean.class) {
                field.setBoolean(this, json.getBoolean(key));
            } else if (type == double.class) {
                field.setDouble(this, json.getDouble(key));
            } else if (type == String.class) {
                field.set(this, json.getString(key));
            } else {
                field.set(this, json.get(key));
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new JSONException(key + ": " + e.getMessage());
        }
    }
}
