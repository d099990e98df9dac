/*
 * Reads the rebates answer. Gson builds the RebateOptionItem list, then BaseResp's status comes
 * from the same JSON text.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;
import com.ixtefen.pay.android.ndk.RebateOptionItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The rebate options the rebates endpoint sends; null when it sent none. */
public class RebatesResp extends BaseResp {
    @SerializedName("rebates")
    private List<RebateOptionItem> rebates;

    /**
     * Malformed text fails in one of the two parses, the second throwing JSONException, so callers
     * never get a half-filled response.
     */
    public static RebatesResp parse(String json) throws JSONException {
        RebatesResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, RebatesResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    public List<RebateOptionItem> getRebates() {
        return rebates;
    }
}
