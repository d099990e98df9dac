package com.zalsabex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Task;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.PlayGames;
import com.ixtefen.android.model.Result;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.exception.GGException;
import com.zalsabex.sdk.cache.PersistentCache;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.networking.model.RecallToken;
import com.zalsabex.sdk.networking.model.RecallTokenResponse;
import com.zalsabex.sdk.networking.model.SaveTokenResponse;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.sdk.registration.UserRegistrationDialog;
import com.zalsabex.sdk.registration.UserRegistrationDialogCallback;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** The GG SDK's entry: the application, the app's id and key, and the server environment. */
public final class GGPlatform {

    /** Receives a result on the thread the SDK names. */
    public interface Callback<T> {
        void onPluginResult(T result);
    }

    /** The channel this build is distributed through; this build has one. */
    private static final Integer CHANNEL_SOURCE = 0;

    private static volatile Context applicationContext;
    private static volatile String appId = "";
    private static volatile String appKey = "";

    private GGPlatform() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static int getAppIdInt() {
        return Integer.parseInt(appId);
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Integer getChannelSource() {
        return CHANNEL_SOURCE;
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment environment) {
        SDKConstants.environment = environment;
    }

    public static SDKConstants.GGEnvironment GGGetEnvironment() {
        return SDKConstants.getEnvironment();
    }

    // ===== Login, binds, Play Games token recall, guest account, events and registration =====

    private static final String SDK_VERSION = "1.0.0";

    private static volatile String garenaLoginTitle = "";
    private static volatile GGLoginSession bindSession;
    private static volatile GGLoginSession appPlatformBindSession;

    public static String GGGetSDKVersion() {
        return SDK_VERSION;
    }

    /** The title of the Garena account sign-in. */
    public static void setGarenaLoginTitle(String title) {
        garenaLoginTitle = title;
    }

    public static void GGEnableDebugLog() {
        BBLogger.enableDebug();
    }

    /** Makes the session the one {@link #login} opens, under its app id and key. */
    public static void initialize(GGLoginSession session) {
        GGLoginSession.setCurrentSession(session);
        if (!TextUtils.isEmpty(session.applicationId)) {
            setAppId(session.applicationId);
        }
        if (!TextUtils.isEmpty(session.getApplicationKey())) {
            setAppKey(session.getApplicationKey());
        }
    }

    /** Loads the last login kept into the current session; false when none is kept. */
    public static boolean getLastLoginSession(Context context) {
        initialize(context);
        GGLoginSession session = GGLoginSession.load();
        if (session == null) {
            return false;
        }
        GGLoginSession.setCurrentSession(session);
        return true;
    }

    /**
     * Opens the current session: a kept one is checked at the server (and refreshed when refused),
     * a new one signs in with its provider. The session is kept as the last login.
     */
    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        final GGLoginSession session = GGLoginSession.getCurrentSession();
        process(session, callback, true, () -> session.getTokenValue() == null
                ? AuthClient.signIn(session, false) : AuthClient.revalidate(session));
    }

    /** The session of the platform a guest account is to be bound to. */
    public static void initializeForBind(GGLoginSession session) {
        bindSession = session;
    }

    /** Binds the current guest account to the platform; the bound session becomes the current one. */
    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        final GGLoginSession guest = GGLoginSession.getCurrentSession();
        final GGLoginSession session = bindSession;
        process(session, callback, true, () -> AuthClient.bindGuest(guest, session));
    }

    /** The session of the platform whose account is to be bound under the current one in this app. */
    public static void initializeForAppPlatformBind(GGLoginSession session) {
        appPlatformBindSession = session;
    }

    /** Signs the platform's account in and binds it under the current session, which stays current. */
    public static void GGGetSessionForAppPlatformBind(Activity activity, GGLoginSession.SessionCallback callback) {
        final GGLoginSession primary = GGLoginSession.getCurrentSession();
        final GGLoginSession session = appPlatformBindSession;
        process(session, callback, false, () -> AuthClient.bindAppPlatform(primary, session));
    }

    /** Opens a session from a token recalled through Play Games and keeps it as the last login. */
    public static void restoreLoginSession(Activity activity, final RecallToken token, GGLoginSession.SessionCallback callback) {
        GGLoginSession.SessionProvider provider = GGLoginSession.SessionProvider.obtainFromPlatformType(token.getLoginPlatform());
        final GGLoginSession session = new GGLoginSession(provider != null ? provider : GGLoginSession.SessionProvider.GARENA,
                getAppKey(), null);
        session.applicationId = getAppId();
        process(session, callback, true, () -> {
            JSONObject json = new JSONObject().put("access_token", token.getAccessToken()).put("open_id", token.getOpenId())
                    .put("main_platform", token.getPlatform());
            if (token.getPrimaryPlatform() != 0) {
                json.put("primary_platform", token.getPrimaryPlatform());
            }
            session.tokenValue = AuthToken.parseExchangeResponse(token.getLoginPlatform(), json);
            return AuthClient.revalidate(session);
        });
    }

    /**
     * Answers OPENING, runs the sign-in step in the background and answers its outcome on the main
     * thread; keep makes a signed-in session the current one and the last login.
     */
    private static void process(final GGLoginSession session, final GGLoginSession.SessionCallback callback,
                                final boolean keep, final Callable<AuthClient.Result> step) {
        if (session == null) {
            callback.onSessionProcessed(null, null);
            return;
        }
        session.opening();
        callback.onSessionProcessed(session, null);
        Task.callInBackground(() -> {
            AuthClient.Result result = step.call();
            if (result.isSucceed()) {
                session.open(result.unwrap());
                if (keep) {
                    GGLoginSession.setCurrentSession(session);
                    GGLoginSession.save(session);
                }
            } else {
                session.fail(result.getErrorCode());
            }
            return null;
        }).continueWith(task -> {
            if (task.isFaulted()) {
                BBLogger.e(task.getError());
                session.fail(GGErrorCode.UNKNOWN_ERROR);
            }
            callback.onSessionProcessed(session, task.getError());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Whether a player is signed in to Play Games on this device. */
    public static void hasPGSSignedIn(Activity activity, final Callback<Result<Boolean>> callback) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> callback.onPluginResult(
                task.isSuccessful() ? new Result<>(task.getResult().isAuthenticated(), GGErrorCode.SUCCESS, "")
                        : new Result<>(null, GGErrorCode.UNKNOWN_ERROR, String.valueOf(task.getException()))));
    }

    /** The tokens the server keeps for the Play Games player signed in on this device. */
    public static void recallTokenFromPGS(Activity activity, final Callback<Result<RecallTokenResponse>> callback) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(player -> {
            if (!player.isSuccessful()) {
                callback.onPluginResult(new Result<>(null, GGErrorCode.INVALID_LOGIN_STATUS, String.valueOf(player.getException())));
                return;
            }
            answer(AuthService.recallPGSSessionToken(player.getResult().getPlayerId()), callback);
        });
    }

    /** Stores the current session's token at the server under the Play Games player of this device. */
    public static void saveTokenToPGS(Activity activity, final Callback<Result<SaveTokenResponse>> callback) {
        final GGLoginSession session = GGLoginSession.getCurrentSession();
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(player -> {
            if (!player.isSuccessful() || session == null || session.getTokenValue() == null) {
                callback.onPluginResult(new Result<>(null, GGErrorCode.INVALID_LOGIN_STATUS, "no Play Games player or no session"));
                return;
            }
            answer(AuthService.uploadPGSSessionId(session.getTokenValue().getAuthToken(), player.getResult().getPlayerId()), callback);
        });
    }

    /** A task's outcome on the main thread; a refusal without a known code is a token session error. */
    private static <T> void answer(Task<T> task, final Callback<Result<T>> callback) {
        task.continueWith(done -> {
            Exception error = done.getError();
            callback.onPluginResult(error == null ? new Result<>(done.getResult(), GGErrorCode.SUCCESS, "")
                    : new Result<>(null, error instanceof GGException ? ((GGException) error).getErrorCode()
                    : GGErrorCode.ERROR_TOKEN_SESSION, String.valueOf(error.getMessage())));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Forgets this device's guest account, and logs it out when it is the last login. */
    public static void GGResetGuest(Activity activity) {
        setGuestUidAndPwd(null, null);
        if (getLastLoginSession(activity)
                && GGLoginSession.getCurrentSession().getSessionProvider() == GGLoginSession.SessionProvider.GUEST) {
            GGLoginSession.clearSession(() -> BBLogger.d("guest session cleared"));
        }
    }

    public static void GGSendEventToFacebook(Activity activity, String eventName, Bundle parameters) {
        AppEventsLogger.newLogger(activity).logEvent(eventName, parameters);
    }

    public static void GGSendEventToFacebook(Activity activity, String eventName) {
        AppEventsLogger.newLogger(activity).logEvent(eventName);
    }

    /** The guest account this device signs in as. */
    public static void setGuestUidAndPwd(String uid, String password) {
        PersistentCache.getInstance().setGuestUID(uid);
        PersistentCache.getInstance().setGuestPassword(password);
    }

    public static String getGuestUid() {
        return PersistentCache.getInstance().getGuestUID();
    }

    public static String getGuestPwd() {
        return PersistentCache.getInstance().getGuestPassword();
    }

    /** Shows the registration form when the region requires it of the current account. */
    public static void openRegistrationForm(Activity activity, String region, String locale,
                                            UserRegistrationDialogCallback callback) {
        UserRegistrationDialog.open(activity, region, locale, callback);
    }
}
