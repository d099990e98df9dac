/*
 * Loads friend data for the current login session: friend info comes back through
 * SimpleNetworkClient as raw JSON, and friend groups through HttpTaskKt.requestApi as
 * GetFriendGroupsResponse. Every method reads the session's auth token and returns the result
 * directly to the calling thread.
 */
package com.zalsabex.sdk.networking.service;

import android.text.TextUtils;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.networking.HttpRequestTask;
import com.zalsabex.sdk.networking.HttpTaskKt;
import com.zalsabex.sdk.networking.SimpleNetworkClient;
import com.zalsabex.sdk.networking.model.GetFriendGroupsResponse;
import com.ixtefen.pay.android.exception.GGException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialService {

  /**
   * The open IDs are joined with commas, so [a, b] becomes a,b. The platform is sent as the
   * session provider's numeric value, and a reply that is not a JSON object throws JSONException.
   */
  public static JSONObject getFriendsInfoV2Sync(List<String> openIds) throws JSONException {
    Map<String,String> params = new HashMap<>();
    params.put("access_token",GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
    params.put("friends", TextUtils.join(",", openIds));
    params.put("platform", String.valueOf(GGLoginSession.getCurrentSession().getSessionProvider().getValue()));
    params.put("app_id", GGPlatform.getAppId());
    String response = SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getLoadGroupFriendsInfoUrl(),params,true);
    return new JSONObject(response);
  }

  /**
   * Differs from getFriendGroupsSync only in its URL and in also sending app_id; both send
   * show_uid as 1.
   */
  public static GetFriendGroupsResponse getFriendGroupsInAppSync() throws GGException {
    Map<String,String> params = new HashMap<>();
    params.put("access_token",GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
    params.put("show_uid","1");
    params.put("app_id", GGPlatform.getAppId());

    return HttpTaskKt.requestApi(HttpRequestTask.RequestType.GET,SDKConstants.getLoadInAppFriendGroupUrl(),params,
        GetFriendGroupsResponse.class);
  }

  public static GetFriendGroupsResponse getFriendGroupsSync() throws GGException {
    Map<String,String> params = new HashMap<>();
    params.put("access_token",GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
    params.put("show_uid","1");

    return HttpTaskKt.requestApi(HttpRequestTask.RequestType.GET,SDKConstants.getLoadFriendGroupUrl(),params,
        GetFriendGroupsResponse.class);
  }
}
