/*
 * Turns the items endpoint's JSON into a response. Gson fills the item list, then BaseResp's
 * status fields are read from the same text as a JSONObject, so the text is parsed twice.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;
import com.ixtefen.pay.android.data.GGPayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The items an app sells, whatever the channel, as the items endpoint sends them. */
public class AppItemsResp extends BaseResp {
    @SerializedName("items")
    private List<GGPayment.Denomination> items;

    public static AppItemsResp parse(String json) throws JSONException {
        AppItemsResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, AppItemsResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    /**
     * Null when the body had no items field; returns the list Gson built, not a copy.
     */
    public List<GGPayment.Denomination> getItems() {
        return items;
    }
}
