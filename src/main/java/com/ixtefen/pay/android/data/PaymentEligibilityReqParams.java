/*
 * Builds the string map of an eligibility check from the session values, the store product and the
 * game's pay request.
 */
package com.ixtefen.pay.android.data;

import com.ixtefen.pay.android.GGPayRequest;
import com.ixtefen.pay.android.Product;

import java.util.HashMap;
import java.util.Map;

/** The query of a payment eligibility check. */
public class PaymentEligibilityReqParams {

    /** The top-up limit is sent only when the player has one. */
    public static Map<String, String> buildParams(String accessToken, String openId, int platform, String region,
                                                  Integer topupLimit, Product product, GGPayRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("open_id", openId);
        params.put("platform", String.valueOf(platform));
        params.put("region", region);
        if (topupLimit != null) params.put("topup_limit", String.valueOf(topupLimit));
        // The item id and currency come from the product, not from the denomination chosen in the
        // request.
        params.put("item_id", product.getProductId());
        params.put("currency", product.getPriceCurrencyCode());
        // Sent as the plain decimal string of the amount, with no scaling.
        params.put("price_micros", String.valueOf(product.getPriceAmountMicros()));
        // Server and role come from the client request, so request and its ClientPaymentRequest
        // must be non-null.
        params.put("server_id", String.valueOf(request.getClientPaymentRequest().getAppServerId()));
        params.put("role_id", String.valueOf(request.getClientPaymentRequest().getRoleId()));
        return params;
    }
}
