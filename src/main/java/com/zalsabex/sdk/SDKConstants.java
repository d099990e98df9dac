/*
 * Gives the SDK the GG server's addresses: the environment picks a pair of root URLs, and each
 * endpoint getter appends a fixed path to the root. Nothing is cached, so each getter reads the
 * environment and the system property again on every call. Switching the environment therefore
 * changes every URL built afterwards, but not any string already handed out. The Facebook
 * permission list is held here beside the registration form addresses.
 */
package com.zalsabex.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The GG server's addresses. Every URL is built from the root URLs of the current environment;
 * the system property {@value #ROOT_URL_SETTING}, when set, replaces both roots (a run on this
 * machine points it at a local server).
 */
public final class SDKConstants {
    /**
     * The property is looked up through System.getProperty each time a root is asked for, so
     * setting or clearing it at runtime takes effect on the next URL built.
     */
    public static final String ROOT_URL_SETTING = "gg.server.root";

    /**
     * Each environment carries two roots: rootUrl feeds getRootUrl and with it every endpoint
     * getter in this class, while newRootUrl is read only through getNewRootUrl. The production
     * flag is kept apart from the URLs and does not affect them.
     */
    public enum GGEnvironment {
        PRODUCTION("https://connect.gg.ixtefen.com", "https://api.gg.ixtefen.com", true),
        TEST("https://test-connect.gg.ixtefen.com", "https://test-api.gg.ixtefen.com", false);

        private final String rootUrl;
        private final String newRootUrl;
        private final boolean production;

        GGEnvironment(String rootUrl, String newRootUrl, boolean production) {
            this.rootUrl = rootUrl;
            this.newRootUrl = newRootUrl;
            this.production = production;
        }

        public boolean isProduction() {
            return production;
        }
    }

    /** Written by {@link GGPlatform#GGSetEnvironment}, the one store of the environment. */
    static volatile GGEnvironment environment = GGEnvironment.PRODUCTION;

    private SDKConstants() {
    }

    public static GGEnvironment getEnvironment() {
        return environment;
    }

    public static String getRootUrl() {
        // System.getProperty falls back to the environment's root only when the property is
        // absent. A property set to an empty string is returned as it is, so getLogoutUrl would
        // then give just "/oauth/logout".
        return System.getProperty(ROOT_URL_SETTING, environment.rootUrl);
    }

    public static String getNewRootUrl() {
        // The same property overrides this root as well, so while it is set, getRootUrl and
        // getNewRootUrl return the identical string.
        return System.getProperty(ROOT_URL_SETTING, environment.newRootUrl);
    }

    /**
     * Like every getter below, this one concatenates the path at call time. Under TEST it yields
     * the test connect root followed by "/oauth/guest/register".
     */
    public static String getRegisterGuestAccountURL() {
        return getRootUrl() + "/oauth/guest/register";
    }

    public static String getGuestGrantTokenURL() {
        return getRootUrl() + "/oauth/guest/token/grant";
    }

    public static String getBindGuestAccountURL() {
        return getRootUrl() + "/oauth/guest/bind";
    }

    public static String getAuthServerExchangeTokenUrl() {
        return getRootUrl() + "/oauth/token/exchange";
    }

    public static String getAuthFacebookTokenExchangeUrl() {
        return getRootUrl() + "/oauth/facebook/exchange";
    }

    public static String getAuthGoogleTokenExchangeUrl() {
        return getRootUrl() + "/oauth/google/exchange";
    }

    public static String getAuthLineTokenExchangeUrl() {
        return getRootUrl() + "/oauth/line/exchange";
    }

    public static String getAuthVkTokenExchangeUrl() {
        return getRootUrl() + "/oauth/vk/exchange";
    }

    public static String getAuthTwitterTokenExchangeUrl() {
        return getRootUrl() + "/oauth/twitter/exchange";
    }

    public static String getAuthPGSTokenExchangeUrl() {
        return getRootUrl() + "/oauth/pgs/exchange";
    }

    public static String getLogoutUrl() {
        return getRootUrl() + "/oauth/logout";
    }

    public static String getTokenInspectUrl() {
        return getRootUrl() + "/oauth/token/inspect";
    }

    public static String getAuthRefreshTokenUrl() {
        return getRootUrl() + "/oauth/token/refresh";
    }

    public static String getAppPlatformBindInfoURL() {
        return getRootUrl() + "/oauth/app/platform/bind/info";
    }

    public static String getAppPlatformBindCreateURL() {
        return getRootUrl() + "/oauth/app/platform/bind/create";
    }

    public static String getUserInfoUrl() {
        return getRootUrl() + "/oauth/user/info";
    }

    public static String getPointBalanceURL() {
        return getRootUrl() + "/app/point/balance";
    }

    public static String getLoadFriendGroupUrl() {
        return getRootUrl() + "/friend/groups";
    }

    public static String getLoadInAppFriendGroupUrl() {
        return getRootUrl() + "/friend/groups/inapp";
    }

    public static String getLoadGroupFriendsInfoUrl() {
        return getRootUrl() + "/friend/info";
    }

    public static String getGoogleCommitPayUrl() {
        return getRootUrl() + "/pay/google/commit";
    }

    public static String getGooglePayEligibilityUrl() {
        return getRootUrl() + "/pay/google/eligibility";
    }

    public static String getRedeemURL() {
        return getRootUrl() + "/pay/rebate/redeem";
    }

    public static String getPaymentItems() {
        return getRootUrl() + "/pay/app/items";
    }

    public static String getRebateOptionsUrl() {
        return getRootUrl() + "/pay/rebate/options";
    }

    /**
     * The v1 and v2 channel lookups share one root and differ only in the version segment of the
     * path.
     */
    public static String getChannelsGetUrlV1() {
        return getRootUrl() + "/pay/v1/channels/get";
    }

    public static String getChannelsGetUrl() {
        return getRootUrl() + "/pay/v2/channels/get";
    }

    public static String getPayEventInit() {
        return getRootUrl() + "/pay/event/init";
    }

    public static String getPayEventCancel() {
        return getRootUrl() + "/pay/event/cancel";
    }

    public static String getEventPricing() {
        return getRootUrl() + "/pay/event/pricing";
    }

    public static String getEventConfig() {
        return getRootUrl() + "/pay/event/config";
    }

    // ===== Facebook sign-in and the registration form =====

    private static volatile List<String> facebookLoginPermissions = Collections.emptyList();

    /** The permissions the Facebook sign-in asks for. */
    public static void setFacebookLoginPermissions(List<String> permissions) {
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach the sign-in. Because the field is volatile and the whole list is swapped at once,
        // a reader sees either the old list or the new one. A null argument makes the ArrayList
        // constructor throw a NullPointerException.
        facebookLoginPermissions = Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    public static List<String> getFacebookLoginPermissions() {
        return facebookLoginPermissions;
    }

    /**
     * The registration form and its submit address hang off the same root as the oauth endpoints,
     * so the environment and the property move them too.
     */
    public static String getRegistrationFormUrl() {
        return getRootUrl() + "/oauth/user/registration/form";
    }

    public static String getRegistrationSubmitUrl() {
        return getRootUrl() + "/oauth/user/registration/submit";
    }
}
