package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to joining a pay event: the event the player is now in. */
public class EventInitResp extends BaseResp {
    @SerializedName("event_id")
    private String eventId;

    public static EventInitResp parse(String json) throws JSONException {
        EventInitResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, EventInitResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    public String getEventId() {
        return eventId;
    }
}
