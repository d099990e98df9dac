package com.zalsabex.sdk.networking.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to leaving a pay event: its status only. */
public class EventCancelResp extends BaseResp {

    public static EventCancelResp parse(String json) throws JSONException {
        EventCancelResp resp = new EventCancelResp();
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }
}
