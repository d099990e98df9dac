/*
 * Fetches account data as raw JSON with GET requests through SimpleNetworkClient, returning the
 * result directly; either method throws JSONException when the reply is not a JSON object.
 */
package com.zalsabex.sdk.networking.service;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.networking.SimpleNetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserService {
    /**
     * Holds only static methods; the private constructor blocks instantiation.
     */
    private UserService() {
        //no op
    }

    /**
     * Takes the token as an argument instead of reading the current session, unlike
     * getUserInfoSync, and calls makeGetRequest without the extra true flag that method passes.
     */
    public static JSONObject getPointBalanceSync(String authToken) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", authToken);
        // These are fixed values.
        params.put("client_type", "2");
        params.put("app_server_id", "0");
        params.put("app_role_id", "0");
        params.put("app_id", GGPlatform.getAppId());
        String responseStr = SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getPointBalanceURL(), params);
        return new JSONObject(responseStr);
    }

    public static JSONObject getUserInfoSync() throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("app_id", GGPlatform.getAppId());
        String response = SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getUserInfoUrl(), params, true);
        return new JSONObject(response);
    }
}
