package com.zalsabex.sdk.networking.model;

import com.android.billingclient.api.Purchase;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.cache.PayCachePreference;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The body of a Google Play payment commit. */
public class CommitReq {

    /**
     * The purchase data and its signature as Google gave them, the game server and role the
     * purchase is for, the account id (md5 of open id and package) and the current session's
     * token; region and price come from what PayCachePreference kept when the purchase began.
     */
    public static Map<String, String> toParams(Purchase purchase, int serverId, int roleId, String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("server_id", String.valueOf(serverId));
        params.put("role_id", String.valueOf(roleId));
        params.put("account_id", accountId);
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        JSONObject info = PayCachePreference.getTransactionInfo(accountId, purchase.getSkus().get(0));
        params.put("region", info.optString("region"));
        params.put("currency", info.optString("currency"));
        params.put("price_micros", String.valueOf(info.optLong("price_micros")));
        return params;
    }
}
