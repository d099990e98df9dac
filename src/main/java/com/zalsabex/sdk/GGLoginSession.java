package com.zalsabex.sdk;

import com.zalsabex.sdk.data.AuthToken;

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
        TWITTER(11);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static volatile GGLoginSession currentSession;

    private final SessionProvider sessionProvider;
    private final String applicationKey;
    private volatile AuthToken tokenValue;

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
}
