/*
 * Collects the fields of a rebate-options query through the nested builder, and getParams turns
 * them into the string map the rebates endpoint takes. The builder writes straight into a single
 * request, and Build hands back that same instance. getParams needs the Context only for the
 * locale fallback.
 */
package com.ixtefen.pay.android.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The query that asks the rebates endpoint for the options of some rebates, in the player's language. */
public class GGRebateOptionsRequest {
    private String appId;
    private String openId;
    private int platform;
    private String token;
    private int serverId;
    private int roleId;
    /**
     * Must be set before getParams, which passes it to TextUtils.join without a check.
     */
    private List<Long> rebateIds;
    private String locale;

    /** The locale falls back to the device's when the request has none. */
    public Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("open_id", openId);
        // Ints go out as decimal strings, and an int that was never set goes out as 0.
        params.put("platform", String.valueOf(platform));
        params.put("access_token", token);
        params.put("server_id", String.valueOf(serverId));
        params.put("role_id", String.valueOf(roleId));
        // E.g. ids 12 and 34 become "12,34", and an empty list gives an empty string.
        params.put("rebate_ids", TextUtils.join(",", rebateIds));
        // Both null and empty count as missing. The fallback is the first locale of the current
        // configuration as a language tag such as en-US.
        params.put("locale", TextUtils.isEmpty(locale)
                ? context.getResources().getConfiguration().getLocales().get(0).toLanguageTag() : locale);
        return params;
    }

    public static class GGRebateOptionsRequestBuilder {
        /**
         * Created with the builder, so every setter on one builder edits the same request.
         */
        private final GGRebateOptionsRequest request = new GGRebateOptionsRequest();

        public GGRebateOptionsRequestBuilder setAppId(String appId) {
            request.appId = appId;
            return this;
        }

        public GGRebateOptionsRequestBuilder setOpenId(String openId) {
            request.openId = openId;
            return this;
        }

        public GGRebateOptionsRequestBuilder setPlatform(int platform) {
            request.platform = platform;
            return this;
        }

        public GGRebateOptionsRequestBuilder setToken(String token) {
            request.token = token;
            return this;
        }

        public GGRebateOptionsRequestBuilder setServerId(int serverId) {
            request.serverId = serverId;
            return this;
        }

        public GGRebateOptionsRequestBuilder setRoleId(int roleId) {
            request.roleId = roleId;
            return this;
        }

        public GGRebateOptionsRequestBuilder setRebateIds(List<Long> rebateIds) {
            request.rebateIds = rebateIds;
            return this;
        }

        public GGRebateOptionsRequestBuilder setLocale(String locale) {
            request.locale = locale;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after Build still
         * change it.
         */
        public GGRebateOptionsRequest Build() {
            return request;
        }
    }
}
