package com.zalsabex.sdk.networking;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Map;

import bolts.Task;

/** One request to the GG server, run on the caller's thread or on the background pool. */
public class HttpRequestTask {
    public static final Gson GLOBAL_GSON = new Gson();

    public enum RequestType {
        GET, POST
    }

    public interface StringCallback {
        /** The response body, or null when the request failed. */
        void onResultObtained(String result);
    }

    public interface JSONObjectCallback {
        /** The response as JSON, or null when the request failed or was not JSON. */
        void onCompleted(JSONObject result);
    }

    private final RequestType requestType;
    private final Map<String, ?> params;
    private String signatureKey;

    public HttpRequestTask(RequestType requestType, Map<String, ?> params) {
        this.requestType = requestType;
        this.params = params;
    }

    /** Signs the request with this key; a null or empty key leaves it unsigned. */
    public HttpRequestTask setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
        return this;
    }

    /** Blocks for the response body; null when the request failed. */
    public String executeStringSync(String url) {
        SimpleNetworkClient client = SimpleNetworkClient.getInstance();
        return requestType == RequestType.GET
                ? client.get(url, params, signatureKey)
                : client.makePostRequest(url, null, params, true, signatureKey);
    }

    /** Runs the request on the background pool, beside any others, and hands the body to callback. */
    public void executeParallel(String url, StringCallback callback) {
        Task.callInBackground(() -> {
            callback.onResultObtained(executeStringSync(url));
            return null;
        });
    }
}
