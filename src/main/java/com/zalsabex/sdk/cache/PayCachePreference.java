package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.ixtefen.pay.android.Product;
import com.zalsabex.sdk.GGPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers the purchases already committed to the server and consumed or acknowledged, so that a
 * purchase Google reports again is not committed twice, and the region and price of each purchase
 * being made, which the commit sends along.
 */
public class PayCachePreference {
    private static final String PREFS_NAME = "gg_pay_cache";
    private static final String COMMITTED = "committed_";
    private static final String TRANSACTION = "transaction_";

    public static boolean hit(Context context, Purchase purchase) {
        return prefs(context).contains(COMMITTED + purchase.getPurchaseToken());
    }

    public static void cache(Context context, Purchase purchase) {
        prefs(context).edit().putString(COMMITTED + purchase.getPurchaseToken(), purchase.getOrderId()).apply();
    }

    public static void saveTransactionInfo(String accountId, String region, Product product) {
        try {
            String info = new JSONObject().put("region", region)
                    .put("currency", product.getPriceCurrencyCode())
                    .put("price_micros", product.getPriceAmountMicros()).toString();
            prefs(GGPlatform.getApplicationContext()).edit()
                    .putString(TRANSACTION + accountId + "_" + product.getProductId(), info).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What saveTransactionInfo kept for this account and product, or an empty object. */
    public static JSONObject getTransactionInfo(String accountId, String productId) {
        String info = prefs(GGPlatform.getApplicationContext()).getString(TRANSACTION + accountId + "_" + productId, "{}");
        try {
            return new JSONObject(info);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
