package com.zalsabex.sdk;

import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.exception.GGException;
import com.zalsabex.sdk.cache.PersistentCache;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.data.GuestAccountRegInfo;
import com.zalsabex.sdk.networking.ResponseErrorMapping;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.server.ProviderSignIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Results of the GG token exchanges, and each provider's step of a login: the provider's sign-in
 * on the device, then the exchange of what it hands out for a GG token. Every step blocks; the
 * SDK runs them in the background.
 */
public final class AuthClient {
    private static final String REDIRECT_URI = "gop://auth";
    private static final String SCENARIO_LOGIN = "login";
    private static final String SCENARIO_BIND = "bind";
    private static final long TIMEOUT_SECONDS = 60;

    private AuthClient() {
    }

    /** The token a provider's credentials were exchanged for, or the error code. */
    public static final class Result extends com.ixtefen.android.model.Result<AuthToken> {
        private Result(AuthToken token, GGErrorCode errorCode) {
            super(token, errorCode, errorCode.getStringValue());
        }

        public static Result createTokenResult(AuthToken token) {
            return new Result(token, GGErrorCode.SUCCESS);
        }

        public static Result createErrorResult(int errorCode) {
            return new Result(null, GGErrorCode.getErrorFromCode(errorCode));
        }
    }

    private static Result error(GGErrorCode code) {
        return Result.createErrorResult(code.getCode());
    }

    /** The provider names of the sign-in each session provider uses. */
    private static String providerOf(GGLoginSession.SessionProvider provider) {
        switch (provider) {
            case FACEBOOK:
                return ProviderSignIn.FACEBOOK;
            case GOOGLE:
                return ProviderSignIn.GOOGLE;
            case LINE:
                return ProviderSignIn.LINE;
            case VK:
                return ProviderSignIn.VK;
            case TWITTER:
                return ProviderSignIn.TWITTER;
            default:
                return ProviderSignIn.GARENA;
        }
    }

    /**
     * Signs the session's user in: a guest with this device's guest account, any other provider
     * through its sign-in. bindOnly asks for a token that only binds (the Garena exchange has no
     * such token).
     */
    static Result signIn(GGLoginSession session, boolean bindOnly) throws Exception {
        GGLoginSession.SessionProvider provider = session.getSessionProvider();
        if (provider == GGLoginSession.SessionProvider.GUEST) {
            return guest();
        }
        List<String> permissions = provider == GGLoginSession.SessionProvider.FACEBOOK
                ? SDKConstants.getFacebookLoginPermissions() : Collections.emptyList();
        String token = ProviderSignIn.deviceSignIn(providerOf(provider), permissions);
        if (token == null) {
            return error(GGErrorCode.USER_CANCELLED);
        }
        String appId = GGPlatform.getAppId();
        String appKey = GGPlatform.getAppKey();
        String scenario = bindOnly ? SCENARIO_BIND : SCENARIO_LOGIN;
        switch (provider) {
            case FACEBOOK:
                return AuthService.exchangeFacebookTokenSync(token, REDIRECT_URI, appId, appKey, bindOnly, scenario);
            case GOOGLE:
                return AuthService.exchangeGoogleTokenSync(token, appId, appKey, bindOnly, scenario);
            case LINE:
                return AuthService.exchangeLineTokenSync(token, appId, bindOnly, scenario);
            case VK:
                return AuthService.exchangeVkTokenSync(token, appId, bindOnly, scenario);
            case TWITTER:
                return AuthService.exchangeTwitterToken(token, "", appId, bindOnly, scenario);
            default:
                return AuthService.exchangeGarenaTokenSync(token, REDIRECT_URI, appId, appKey, scenario, provider.getValue());
        }
    }

    /** Registers this device's guest account once (kept in PersistentCache), then grants its token. */
    private static Result guest() throws Exception {
        PersistentCache cache = PersistentCache.getInstance();
        if (TextUtils.isEmpty(cache.getGuestUID()) || TextUtils.isEmpty(cache.getGuestPassword())) {
            String password = UUID.randomUUID().toString().replace("-", "");
            TaskCompletionSource<String> registered = new TaskCompletionSource<>();
            AuthService.registerGuest(new GuestAccountRegInfo(password), registered::setResult);
            if (!registered.getTask().waitForCompletion(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return error(GGErrorCode.NETWORK_REQUEST_TIME_OUT);
            }
            String response = registered.getTask().getResult();
            JSONObject json = response == null ? null : new JSONObject(response);
            Result refused = refusal(json);
            if (refused != null) {
                return refused;
            }
            cache.setGuestUID(json.getString("uid"));
            cache.setGuestPassword(password);
        }
        return fromTask(GGLoginSessionRefreshGarenaHelperKt.grantGuestToken());
    }

    /** Keeps the session's token while the server accepts it, else refreshes it. */
    static Result revalidate(GGLoginSession session) throws InterruptedException {
        AuthToken token = session.getTokenValue();
        JSONObject inspected;
        try {
            inspected = AuthService.inspectTokenSync(token.getAuthToken());
        } catch (JSONException e) {
            return error(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL);
        } catch (NullPointerException e) {
            // a failed request answers null, which JSONObject refuses
            return error(GGErrorCode.NETWORK_EXCEPTION);
        }
        if (!inspected.has("error")) {
            return Result.createTokenResult(token);
        }
        return fromTask(GGLoginSessionRefreshGarenaHelperKt.refreshGarenaOrGuestToken(session));
    }

    /** Signs the platform in for a bind only and moves it onto the guest account. */
    static Result bindGuest(GGLoginSession guest, GGLoginSession session) throws Exception {
        if (guest == null || guest.getTokenValue() == null) {
            return error(GGErrorCode.INVALID_LOGIN_STATUS);
        }
        Result provider = signIn(session, true);
        if (provider.isFailed()) {
            return provider;
        }
        TaskCompletionSource<JSONObject> bound = new TaskCompletionSource<>();
        AuthService.bindGuestAccount(provider.unwrap().getAuthToken(), guest.getTokenValue().getAuthToken(), bound::setResult);
        JSONObject json = awaitJson(bound);
        Result refused = refusal(json);
        if (refused != null) {
            return refused;
        }
        return Result.createTokenResult(AuthToken.parseExchangeResponse(session.getPlatform(), json));
    }

    /** Signs the platform's account in and binds it under the primary session's account in this app. */
    static Result bindAppPlatform(GGLoginSession primary, GGLoginSession session) throws Exception {
        if (primary == null || primary.getTokenValue() == null) {
            return error(GGErrorCode.INVALID_LOGIN_STATUS);
        }
        Result secondary = signIn(session, false);
        if (secondary.isFailed()) {
            return secondary;
        }
        TaskCompletionSource<JSONObject> created = new TaskCompletionSource<>();
        AuthService.appPlatformBindCreate(primary.getTokenValue().getAuthToken(), secondary.unwrap().getAuthToken(),
                created::setResult);
        Result refused = refusal(awaitJson(created));
        return refused != null ? refused : secondary;
    }

    /** Signs out of every provider on this device, so that the next sign-in asks the player. */
    static void signOutProviders() {
        for (GGLoginSession.SessionProvider provider : GGLoginSession.SessionProvider.values()) {
            ProviderSignIn.deviceSignOut(providerOf(provider));
        }
    }

    /** The error of a server answer that refuses, else null; no answer is a failed request. */
    private static Result refusal(JSONObject json) {
        if (json == null) {
            return error(GGErrorCode.NETWORK_EXCEPTION);
        }
        return json.has("error") ? error(ResponseErrorMapping.convertToGGErrorCode(json.optString("error"))) : null;
    }

    private static JSONObject awaitJson(TaskCompletionSource<JSONObject> answer) throws InterruptedException {
        return answer.getTask().waitForCompletion(TIMEOUT_SECONDS, TimeUnit.SECONDS) ? answer.getTask().getResult() : null;
    }

    private static Result fromTask(Task<AuthToken> task) throws InterruptedException {
        if (!task.waitForCompletion(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            return error(GGErrorCode.NETWORK_REQUEST_TIME_OUT);
        }
        if (task.isFaulted()) {
            Exception e = task.getError();
            return error(e instanceof GGException ? ((GGException) e).getErrorCode() : GGErrorCode.UNKNOWN_ERROR);
        }
        return Result.createTokenResult(task.getResult());
    }
}
