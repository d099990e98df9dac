/*
 * Holds whether a purchase is allowed, the reason and a total limit read from a JSON response,
 * plus the product's currency code. parse builds it inside TaskUtil.parseJson, then fills the
 * inherited error and result codes from the same JSON object.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.helper.TaskUtil;
import com.ixtefen.pay.android.Product;

import org.json.JSONObject;

public class PaymentEligibility extends BaseResp {

    public static final String ERROR_REASON_TOPUP_EXCEEDED = "topup_limit_exceeded";
    
    public static final String ERROR_REASON_CURRENCY_BAN = "local_currency_ban";
    
    public final boolean eligible;
    
    public final String reason;

    public final double totalLimitInLocalCurrency;
    
    public final String localCurrencyCode;

    public PaymentEligibility(boolean eligibility, String reason, double totalLimitInLocalCurrency, String localCurrencyCode) {
        this.eligible = eligibility;
        this.reason = reason;
        this.totalLimitInLocalCurrency = totalLimitInLocalCurrency;
        this.localCurrencyCode = localCurrencyCode;
    }

    public static PaymentEligibility parse(final String json, final Product product) throws Exception {
        return TaskUtil.parseJson(() -> {
            JSONObject obj = new JSONObject(json);
            boolean eligibility = obj.optBoolean("eligibility", false);
            String reason = obj.optString("eligibility_reason", "");
            double totalLimitInLocalCurrency = obj.optDouble("total_limit_in_local_currency", 0);
            // The currency code comes from the product argument, not from the response; a null
            // product throws a NullPointerException here.
            PaymentEligibility paymentEligibility = new PaymentEligibility(eligibility, reason, totalLimitInLocalCurrency, product.getPriceCurrencyCode());
            // The fields are final and set only by the constructor, so the status codes are filled
            // afterwards; an absent or empty "error" counts as success.
            paymentEligibility.populateStatusCode(obj);
            return paymentEligibility;
        });
    }
}
