package com.zalsabex.sdk.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A GG access token with its refresh token; times are epoch seconds. */
public class AuthToken {
    private final String authToken;
    private final String openId;
    private final String refreshToken;
    private final long refreshExpiryTime;
    private final int mainPlatform;
    private final Integer primaryPlatform;

    private AuthToken(JSONObject json, int platform) throws JSONException {
        this.authToken = json.getString("access_token");
        this.openId = json.getString("open_id");
        this.refreshToken = json.optString("refresh_token", "");
        this.refreshExpiryTime = json.optLong("refresh_expiry_time");
        this.mainPlatform = json.optInt("main_platform", platform);
        this.primaryPlatform = json.has("primary_platform") ? json.getInt("primary_platform") : null;
    }

    /**
     * Reads a token answer of the server; platform is the grant it answers. A missing access token
     * or open id throws JSONException.
     */
    public static AuthToken parseExchangeResponse(int platform, JSONObject json) throws JSONException {
        return new AuthToken(json, platform);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshExpiryTime() {
        return refreshExpiryTime;
    }

    public boolean isRefreshExpiryTimeExpired() {
        return refreshExpiryTime * 1000 <= System.currentTimeMillis();
    }

    public int getMainPlatform() {
        return mainPlatform;
    }

    /** The platform of the account this one is bound under in the app, null when none. */
    public Integer getPrimaryPlatform() {
        return primaryPlatform;
    }

    public boolean hasAllFields() {
        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(refreshToken);
    }
}
