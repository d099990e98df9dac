/*
 * Parses the event pricing answer. Gson maps each prices entry to a Price that pairs an item id
 * with its price text, then BaseResp's status is read from the same JSON.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The prices a pay event gives its items, for a player who joined it. */
public class EventPricingResp extends BaseResp {
    @SerializedName("prices")
    private List<Price> prices;

    public static EventPricingResp parse(String json) throws JSONException {
        EventPricingResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, EventPricingResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    /**
     * Null when no prices field came. Each price is the server's display string, not a number.
     */
    public List<Price> getPrices() {
        return prices;
    }

    public static class Price {
        @SerializedName("item_id")
        public String itemId;
        @SerializedName("price")
        public String price;
    }
}
