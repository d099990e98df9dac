/*
 * Reads a bound mobile number and its update time from JSON, with empty and zero as defaults, then
 * fills the inherited status codes.
 */
package com.zalsabex.sdk.networking.model;

import org.json.JSONObject;

public final class BoundMobileNumberResponse extends BaseResp {

    public final String phoneNumber;

    public final long lastUpdateTime;

    public BoundMobileNumberResponse(final JSONObject json) {
        this.phoneNumber = json.optString("mobile_no", "");
        this.lastUpdateTime = json.optLong("mobile_update_time", 0);
        populateStatusCode(json);
    }
}
