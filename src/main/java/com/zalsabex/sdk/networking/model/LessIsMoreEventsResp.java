/*
 * Parses the event config answer. Gson maps each events entry to an Event holding its id and name,
 * then a second parse of the same text as a JSONObject fills BaseResp's status.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The pay events an app runs, as the event config endpoint sends them. */
public class LessIsMoreEventsResp extends BaseResp {
    @SerializedName("events")
    private List<Event> events;

    public static LessIsMoreEventsResp parse(String json) throws JSONException {
        LessIsMoreEventsResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, LessIsMoreEventsResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Public fields filled by Gson, each null when the entry lacks it; eventId is the key other
     * event calls use.
     */
    public static class Event {
        @SerializedName("event_id")
        public String eventId;
        @SerializedName("name")
        public String name;
    }
}
