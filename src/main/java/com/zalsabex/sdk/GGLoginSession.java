package com.zalsabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import bolts.Task;

import com.ixtefen.pay.android.GGErrorCode;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.exts.ContextExtsKt;
import com.zalsabex.sdk.networking.HttpRequestTask;
import com.zalsabex.sdk.networking.service.AuthService;

/** A signed-in session: who it is through, the app key it runs under and its token. */
public class GGLoginSession {

    /** The sign-in providers; the value is the platform number the server and tokens use. */
    public enum SessionProvider {
        GARENA(1),
        FACEBOOK(3),
        GUEST(4),
        VK(5),
        LINE(6),
        GOOGLE(8),
        TWITTER(11),
        /** A Garena account signed in with its email address. */
        EMAIL(13);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The provider of a platform number, or null for a number that none has. */
        public static SessionProvider obtainFromPlatformType(int platformType) {
            for (SessionProvider provider : values()) {
                if (provider.value == platformType) {
                    return provider;
                }
            }
            return null;
        }
    }

    private static volatile GGLoginSession currentSession;

    private final SessionProvider sessionProvider;
    private final String applicationKey;
    volatile AuthToken tokenValue;

    public GGLoginSession(SessionProvider sessionProvider, String applicationKey, AuthToken tokenValue) {
        this.sessionProvider = sessionProvider;
        this.applicationKey = applicationKey;
        this.tokenValue = tokenValue;
    }

    public static GGLoginSession getCurrentSession() {
        return currentSession;
    }

    public static void setCurrentSession(GGLoginSession session) {
        currentSession = session;
    }

    /** Drops the current session's token after the server has refused it. */
    public static void removeInvalidToken() {
        GGLoginSession session = currentSession;
        if (session != null) {
            session.tokenValue = null;
        }
    }

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }

    public int getPlatform() {
        return sessionProvider.getValue();
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public AuthToken getTokenValue() {
        return tokenValue;
    }

    public String getOpenId() {
        AuthToken token = tokenValue;
        return token == null ? null : token.getOpenId();
    }

    // ===== Login flows: building, opening, keeping and clearing sessions =====

    /** Answers a login or bind on the main thread: first while OPENING, then with its outcome. */
    public interface SessionCallback {
        void onSessionProcessed(GGLoginSession session, Exception exception);
    }

    public interface ClearSessionCallback {
        void onComplete();
    }

    private static final String STORE_NAME = "com.zalsabex.sdk.LOGIN_SESSION";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_TOKEN = "token";

    String applicationId = "";
    private volatile SessionStatus sessionStatus = SessionStatus.INACTIVE;
    private volatile int errorCode;

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    /** The GGErrorCode number of a failed sign-in. */
    public int getErrorCode() {
        return errorCode;
    }

    void opening() {
        sessionStatus = SessionStatus.OPENING;
    }

    void open(AuthToken token) {
        tokenValue = token;
        errorCode = 0;
        sessionStatus = SessionStatus.TOKEN_AVAILABLE;
    }

    void fail(GGErrorCode code) {
        errorCode = code.getCode();
        sessionStatus = SessionStatus.CLOSED_WITH_ERROR;
    }

    public static class Builder {
        private SessionProvider sessionProvider;
        private String applicationId = "";
        private String applicationKey = "";

        /** The SDK keeps the context's application, where sessions are stored. */
        public Builder(Context context) {
            GGPlatform.initialize(context);
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        /** The Garena account sign-in here hands an auth code without a form, so no mode changes it. */
        public Builder setAuthMode(AuthMode authMode) {
            return this;
        }

        public Builder setSessionProvider(SessionProvider sessionProvider) {
            this.sessionProvider = sessionProvider;
            return this;
        }

        /** The provider sign-in here answers without a screen, so no activity result is awaited. */
        public Builder setRequestCode(int requestCode) {
            return this;
        }

        public GGLoginSession build() {
            GGLoginSession session = new GGLoginSession(sessionProvider, applicationKey, null);
            session.applicationId = applicationId;
            return session;
        }
    }

    private static SharedPreferences store() {
        return ContextExtsKt.getCryptoSharedPreferences(GGPlatform.getApplicationContext(), STORE_NAME);
    }

    /** Keeps the session as the last login. */
    static void save(GGLoginSession session) {
        store().edit()
                .putInt(KEY_PROVIDER, session.getPlatform())
                .putString(KEY_APP_ID, session.applicationId)
                .putString(KEY_APP_KEY, session.applicationKey)
                .putString(KEY_TOKEN, HttpRequestTask.GLOBAL_GSON.toJson(session.tokenValue))
                .apply();
    }

    /** The last login kept, or null. */
    static GGLoginSession load() {
        SharedPreferences store = store();
        SessionProvider provider = SessionProvider.obtainFromPlatformType(store.getInt(KEY_PROVIDER, 0));
        AuthToken token = HttpRequestTask.GLOBAL_GSON.fromJson(store.getString(KEY_TOKEN, null), AuthToken.class);
        if (provider == null || token == null) {
            return null;
        }
        GGLoginSession session = new GGLoginSession(provider, store.getString(KEY_APP_KEY, ""), token);
        session.applicationId = store.getString(KEY_APP_ID, "");
        session.sessionStatus = SessionStatus.TOKEN_AVAILABLE;
        return session;
    }

    /** Logs the current session out at the server and with the providers, and forgets it. */
    public static void clearSession(final ClearSessionCallback callback) {
        final GGLoginSession current = currentSession;
        clear(callback, () -> {
            GGLoginSession session = current != null ? current : load();
            AuthToken token = session == null ? null : session.tokenValue;
            if (token != null) {
                AuthService.logoutSync(token.getAuthToken(), token.getRefreshToken());
            }
            currentSession = null;
            store().edit().clear().apply();
            AuthClient.signOutProviders();
        });
    }

    /** Signs out of the providers and drops the session a guest bind signed in; the GG session stays. */
    public static void clearThirdPartySession(ClearSessionCallback callback) {
        clear(callback, () -> {
            GGPlatform.initializeForBind(null);
            AuthClient.signOutProviders();
        });
    }

    /** Signs out of the providers and drops the session an app platform bind signed in. */
    public static void clearAppPlatformBindSession(ClearSessionCallback callback) {
        clear(callback, () -> {
            GGPlatform.initializeForAppPlatformBind(null);
            AuthClient.signOutProviders();
        });
    }

    private static void clear(final ClearSessionCallback callback, final Runnable clearing) {
        Task.callInBackground(() -> {
            clearing.run();
            return null;
        }).continueWith(task -> {
            callback.onComplete();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
