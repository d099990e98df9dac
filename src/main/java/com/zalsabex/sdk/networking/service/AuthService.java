/*
 * Static helpers that send account and token requests through the shared SimpleNetworkClient. The
 * callback-style methods run the request on a bolts background task; some call back on that same
 * thread, and others hop to the UI thread with continueWith. The exchange methods run on the
 * caller's thread and block it for the request. Each builds its own parameter map, and all of them
 * end in exchange and parseResult, which turn the response into an AuthClient.Result. The PGS
 * session methods return Tasks that fault on server errors instead of using callbacks.
 */
package com.zalsabex.sdk.networking.service;

import android.text.TextUtils;

import bolts.Task;

import com.zalsabex.sdk.AuthClient;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.data.GuestAccountRegInfo;
import com.zalsabex.sdk.deviceId.DeviceIdManager;
import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.helper.Helper;
import com.zalsabex.sdk.networking.HttpRequestTask;
import com.zalsabex.sdk.networking.HttpTaskKt;
import com.zalsabex.sdk.networking.ResponseErrorMapping;
import com.zalsabex.sdk.networking.SimpleNetworkClient;
import com.zalsabex.sdk.networking.model.BindPlatformInfoResponse;
import com.zalsabex.sdk.networking.model.RecallTokenResponse;
import com.zalsabex.sdk.networking.model.SaveTokenResponse;
import com.zalsabex.sdk.request.ResponseType;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.exception.GGException;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
    public static final String KEY_LOGIN_SCENARIO = "login_scenario";

    /**
     * The raw response string goes to the callback unchanged, on the background thread. If
     * building the parameters or sending the request throws, the task faults, and since nothing
     * continues from it the callback is never called.
     */
    public static void registerGuest(final GuestAccountRegInfo regInfo, final HttpRequestTask.StringCallback callback) {
        Task.callInBackground(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("password", regInfo.password);
            params.put("client_type", 2);
            params.put("app_id", Helper.getIntegerAppId(GGPlatform.getApplicationContext()));
            params.put("source", GGPlatform.getChannelSource());
            final String response = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getRegisterGuestAccountURL(),
                    null, params, true, GGPlatform.getAppKey(),
                    null, true, SimpleNetworkClient.RequestBodyFormat.JSON);
            callback.onResultObtained(response);
            return null;
        });
    }

    /**
     * The callback runs on the background thread and receives either the parsed JSON or null;
     * every exception inside the try is logged and then swallowed.
     */
    public static void grantGuestToken(final String uid, final String password, final ResponseType responseType,
                                       final String appId, final HttpRequestTask.JSONObjectCallback callback) {
        Task.callInBackground(() -> {
            // A uid or appId that is not a number, a failed request and a non-JSON body all reach
            // the callback as null.
            JSONObject result = null;
            try {
                Map<String, Object> params = new HashMap<>();
                // uid is parsed as a BigInteger, so ids beyond the long range are still sent as
                // numbers; a non-numeric uid throws and ends in a null result.
                params.put("uid", new BigInteger(uid));
                params.put("password", password);
                params.put("response_type", responseType.getStringValue());
                params.put("client_type", 2);
                params.put("client_id", Integer.parseInt(appId));
                // If there is no current session, the resulting exception is caught by the same
                // handler, and the callback receives null.
                params.put("client_secret", GGLoginSession.getCurrentSession().getApplicationKey());
                params.put("device_id", DeviceIdManager.getDeviceId());
                final String response = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getGuestGrantTokenURL(),
                        null, params, true, "", null, true, SimpleNetworkClient.RequestBodyFormat.JSON);
                result = new JSONObject(response);
            } catch (Exception e) {
                BBLogger.e(e);
            }
            callback.onCompleted(result);
            return null;
        });
    }

    /**
     * The request itself sits outside the try, so an exception while building or sending it faults
     * the task, and the callback is not called at all.
     */
    public static void bindGuestAccount(final String accessToken, final String guestAccessToken,
                                        final HttpRequestTask.JSONObjectCallback callback) {
        Task.callInBackground(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("guest_access_token", guestAccessToken);
            params.put("app_id", GGPlatform.getAppIdInt());
            final String response = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getBindGuestAccountURL(),
                    null, params, true, "");
            // A failed request (null) or a body that is not JSON reaches the callback as null.
            JSONObject result = null;
            try {
                result = new JSONObject(response);
            } catch (JSONException | NullPointerException e) {
                BBLogger.e(e);
            }
            callback.onCompleted(result);
            return null;
        });
    }

    /**
     * Blocks the calling thread for the request. create_grant is sent only when disableGrantToken
     * is true; otherwise the key is left out entirely.
     */
    public static AuthClient.Result exchangeFacebookTokenSync(String accessToken,
                                                              String redirectURI,
                                                              String clientId,
                                                              String clientSecret,
                                                              boolean disableGrantToken,
                                                              String loginScenario) {
        HashMap<String, String> params = new HashMap<>();
        params.put("facebook_access_token", accessToken);
        params.put("redirect_uri", redirectURI);
        // The parameter map holds only strings here, so the channel source is stringified, unlike
        // the object form used in registerGuest.
        params.put("source", GGPlatform.getChannelSource().toString());
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put(KEY_LOGIN_SCENARIO, loginScenario);
        params.put("device_id", DeviceIdManager.getDeviceId());
        // The provider's platform number is the grant type passed through to
        // AuthToken.parseExchangeResponse. Each exchange method passes its own fixed value.
        return exchange(SDKConstants.getAuthFacebookTokenExchangeUrl(), params, GGLoginSession.SessionProvider.FACEBOOK.getValue());
    }

    /**
     * Unlike the other exchanges, the grant type handed to AuthToken.parseExchangeResponse comes
     * from the caller's platform argument instead of a fixed provider value.
     */
    public static AuthClient.Result exchangeGarenaTokenSync(final String authCode,
                                                            final String redirectURI,
                                                            final String appId,
                                                            final String clientSecret,
                                                            final String loginScenario,
                                                            final int platform) {
        HashMap<String, String> params = new HashMap<>();
        // This is the standard OAuth authorization-code grant: the code from the login redirect is
        // traded for tokens, and redirect_uri is sent with it.
        params.put("grant_type", "authorization_code");
        params.put("code", authCode);
        params.put("redirect_uri", redirectURI);
        params.put("source", GGPlatform.getChannelSource().toString());
        params.put("client_id", appId);
        params.put("client_secret", clientSecret);
        params.put("device_id", DeviceIdManager.getDeviceId());
        params.put(KEY_LOGIN_SCENARIO, loginScenario);

        return exchange(SDKConstants.getAuthServerExchangeTokenUrl(), params, platform);
    }

    /**
     * Same as the six-argument overload with the Garena platform.
     */
    public static AuthClient.Result exchangeGarenaTokenSync(final String authCode,
                                                            final String redirectURI,
                                                            final String appId,
                                                            final String clientSecret,
                                                            final String loginScenario) {
        return exchangeGarenaTokenSync(authCode, redirectURI, appId, clientSecret, loginScenario,
                GGLoginSession.SessionProvider.GARENA.getValue());
    }

    public static AuthClient.Result exchangeGoogleTokenSync(String accessToken,
                                                            String clientId,
                                                            String clientSecret,
                                                            boolean disableGrantToken,
                                                            String loginScenario) {
        HashMap<String, String> params = new HashMap<>();

        params.put("google_access_token", accessToken);
        params.put("source", GGPlatform.getChannelSource().toString());
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("device_id", DeviceIdManager.getDeviceId());
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put(KEY_LOGIN_SCENARIO, loginScenario);

        return exchange(SDKConstants.getAuthGoogleTokenExchangeUrl(), params, GGLoginSession.SessionProvider.GOOGLE.getValue());
    }

    /**
     * The throws clause is declared, but exchange and parseResult catch JSON errors internally and
     * return an error result instead.
     */
    public static AuthClient.Result exchangeLineTokenSync(String accessToken,
                                                          String appId,
                                                          boolean disableGrantToken,
                                                          String loginScenario) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("line_access_token", accessToken);
        params.put("client_id", appId);
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put("version", "v2.1");
        params.put("device_id", DeviceIdManager.getDeviceId());
        params.put(KEY_LOGIN_SCENARIO, loginScenario);
        return exchange(SDKConstants.getAuthLineTokenExchangeUrl(), params, GGLoginSession.SessionProvider.LINE.getValue());
    }

    public static AuthClient.Result exchangeVkTokenSync(String accessToken,
                                                        String appId,
                                                        boolean disableGrantToken,
                                                        String loginScenario) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("vk_access_token", accessToken);
        params.put("client_id", appId);
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put("device_id", DeviceIdManager.getDeviceId());
        params.put(KEY_LOGIN_SCENARIO, loginScenario);
        return exchange(SDKConstants.getAuthVkTokenExchangeUrl(), params, GGLoginSession.SessionProvider.VK.getValue());
    }

    public static AuthClient.Result exchangeTwitterToken(String socialNetworkToken,
                                                         String secret,
                                                         String appId,
                                                         boolean disableGrantToken,
                                                         String loginScenario) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("twitter_access_token", socialNetworkToken);
        params.put("token_secret", secret);
        params.put("client_id", appId);
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put("device_id", DeviceIdManager.getDeviceId());
        params.put(KEY_LOGIN_SCENARIO, loginScenario);
        return exchange(SDKConstants.getAuthTwitterTokenExchangeUrl(), params, GGLoginSession.SessionProvider.TWITTER.getValue());
    }

    public static AuthClient.Result exchangePGSToken(String token,
                                                     String appId,
                                                     boolean disableGrantToken,
                                                     String loginScenario) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("google_auth_code", token);
        params.put("client_id", appId);
        if (disableGrantToken) {
            params.put("create_grant", "false");
        }
        params.put(KEY_LOGIN_SCENARIO, loginScenario);
        params.put("device_id", DeviceIdManager.getDeviceId());
        // The grant type here is the literal 14, passed straight to parseResult instead of a
        // SessionProvider value.
        return exchange(SDKConstants.getAuthPGSTokenExchangeUrl(), params, 14);
    }

    /**
     * The response is discarded, so the caller gets no sign of whether logout succeeded on the
     * server.
     */
    public static void logoutSync(String authToken, String refreshToken) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", authToken);
        params.put("refresh_token", refreshToken);
        params.put("app_id", GGPlatform.getAppId());
        SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getLogoutUrl(), params);
    }

    /**
     * Sends a GET request and parses the body directly; a body that is not JSON reaches the caller
     * as a JSONException.
     */
    public static JSONObject inspectTokenSync(String authToken) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", authToken);
        params.put("app_id", GGPlatform.getAppId());

        String response = SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getTokenInspectUrl(), params);

        return new JSONObject(response);
    }

    /**
     * Sends a POST using the refresh_token grant; as with inspectTokenSync, the body is parsed
     * without any check, and a parse failure propagates to the caller.
     */
    public static JSONObject refreshTokenSync(String refreshToken) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");
        params.put("app_id", GGPlatform.getAppId());

        String response = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getAuthRefreshTokenUrl(), params);
        return new JSONObject(response);
    }

    /**
     * requestApi maps the response onto BindPlatformInfoResponse in the background, and the
     * callback then runs on the UI thread. If the background step threw, task.getResult() is null,
     * so the callback receives null.
     */
    public static void getAppPlatformBindInfo(String accessToken, final GGPlatform.Callback<BindPlatformInfoResponse> callback) {
        Task.callInBackground(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("app_id", GGPlatform.getAppId());
            return HttpTaskKt.requestApi(HttpRequestTask.RequestType.GET,
                    SDKConstants.getAppPlatformBindInfoURL(), params, BindPlatformInfoResponse.class);
        }).continueWith(task -> {
            callback.onPluginResult(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A body that is not JSON makes the background step throw, so the UI-thread callback then
     * receives null from task.getResult().
     */
    public static void appPlatformBindCreate(String accessToken, String secondaryAccessToken,
                                             final HttpRequestTask.JSONObjectCallback callback) {
        Task.callInBackground(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("app_id", GGPlatform.getAppId());
            params.put("secondary_access_token", secondaryAccessToken);
            String responseString = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getAppPlatformBindCreateURL(),
                    null, params);
            return new JSONObject(responseString);
        }).continueWith(task -> {
            callback.onCompleted(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A server-side problem becomes a faulted Task carrying an IllegalStateException with the
     * error text. Both the error field and the inherited failure status are checked, so either one
     * rejects the response.
     */
    public static Task<SaveTokenResponse> uploadPGSSessionId(String accessToken, String pgsSessionId) {
        return Task.callInBackground(() -> {
            SaveTokenResponse response = PGSAuthService.uploadPGSSessionId(accessToken, pgsSessionId);
            if (response.hasError() || response.isFailure()) {
                throw new IllegalStateException(response.getError());
            }
            return response;
        });
    }

    /**
     * An error the mapping recognises faults the task with a GGException carrying that code; one
     * it maps only to UNKNOWN_ERROR faults it with an IllegalStateException instead. A response
     * without an error but with an empty token list also faults, so a successful task always holds
     * at least one token.
     */
    public static Task<RecallTokenResponse> recallPGSSessionToken(String pgsSessionId) {
        return Task.callInBackground(() -> {
            RecallTokenResponse response = PGSAuthService.recallPGSSessionToken(pgsSessionId);
            if (response.hasError()) {
                GGErrorCode code = ResponseErrorMapping.convertToGGErrorCode(response.getError());
                if (code != GGErrorCode.UNKNOWN_ERROR) {
                    throw new GGException(code, response.getError());
                }
                throw new IllegalStateException(response.getError());
            }
            if (response.getTokens().isEmpty()) {
                throw new IllegalStateException("No token found");
            }
            return response;
        });
    }

    /**
     * Shared end of every token exchange: a blocking POST whose response string, even when null,
     * is handed to parseResult together with the provider's grant type.
     */
    private static AuthClient.Result exchange(final String url, final HashMap<String, String> params, int grantType) {
        String responseString = SimpleNetworkClient.getInstance().makePostRequest(url, params);
        return parseResult(grantType, responseString);
    }

    /**
     * A non-empty "error" wins over everything else, and only then is "open_id" checked. For
     * example, {"error":"x"} gives the mapped code even if open_id is also present, a body with
     * only open_id is parsed into a token, and {} gives NETWORK_RESPONSE_PARSE_FAIL.
     */
    private static AuthClient.Result parseResult(int grantType, String responseString) {
        JSONObject responseJson = null;
        try {
            // A failed request gives a null response string, which is no JSON either.
            responseJson = responseString == null ? null : new JSONObject(responseString);
        } catch (JSONException ignored) { }

        if (responseJson != null) {
            String errorString = responseJson.optString("error", "");
            if (!TextUtils.isEmpty(errorString)) {
                return AuthClient.Result.createErrorResult(ResponseErrorMapping.convertToGGErrorCode(errorString).getCode());
            } else if (responseJson.has("open_id")) {
                try {
                    return AuthClient.Result.createTokenResult(AuthToken.parseExchangeResponse(grantType, responseJson));
                } catch (JSONException e) {
                    return AuthClient.Result.createErrorResult(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode());
                }
            } else {
                return AuthClient.Result.createErrorResult(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode());
            }
        }
        // Reached when the response was null or not JSON, so every path through this method
        // returns a result rather than throwing.
        return AuthClient.Result.createErrorResult(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode());
    }
}
