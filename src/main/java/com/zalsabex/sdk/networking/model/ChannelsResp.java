package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.HttpRequestTask;
import com.google.gson.annotations.SerializedName;
import com.ixtefen.pay.android.data.GGPayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The payment channels, each with its items, that the channels endpoints send. */
public class ChannelsResp extends BaseResp {
    @SerializedName("channels")
    private List<GGPayment.PaymentChannel> channels;

    public static ChannelsResp parse(String json) throws JSONException {
        ChannelsResp resp = HttpRequestTask.GLOBAL_GSON.fromJson(json, ChannelsResp.class);
        resp.populateStatusCode(new JSONObject(json));
        return resp;
    }

    /**
     * The first version of the endpoint sends every item of every channel: only those of the
     * requested rebate are kept (0: the normal items, -1: all of them).
     */
    public static ChannelsResp parseV1(String json, long rebateId) throws JSONException {
        ChannelsResp resp = parse(json);
        if (resp.channels != null && rebateId != -1) {
            for (GGPayment.PaymentChannel channel : resp.channels) {
                List<GGPayment.Denomination> kept = new ArrayList<>();
                for (GGPayment.Denomination item : channel.getItems()) {
                    if (item.getRebateId() == rebateId) kept.add(item);
                }
                channel.setItems(kept);
            }
        }
        return resp;
    }

    public List<GGPayment.PaymentChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<GGPayment.PaymentChannel> channels) {
        this.channels = channels;
    }
}
