// Stand-in for Google Play Billing's ProductDetails: the product as the Play Store describes it,
// read from the JSON text that a test or an example gives (the fields are the getters' names).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
        JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        }
    }

    public String getProductId() { return json.optString("productId"); }
    public String getProductType() { return json.optString("productType"); }
    public String getTitle() { return json.optString("title"); }
    public String getName() { return json.optString("name"); }
    public String getDescription() { return json.optString("description"); }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimePurchaseOfferDetails; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOfferDetails; }

    @Override
    public String toString() { return "ProductDetails{" + json + "}"; }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;
        OneTimePurchaseOfferDetails(JSONObject json) { this.json = json; }
        public long getPriceAmountMicros() { return json.optLong("priceAmountMicros"); }
        public String getFormattedPrice() { return json.optString("formattedPrice"); }
        public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;
        private final PricingPhases pricingPhases;
        private final List<String> offerTags = new ArrayList<>();

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            this.json = json;
            pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
            JSONArray tags = json.optJSONArray("offerTags");
            for (int i = 0; tags != null && i < tags.length(); i++) offerTags.add(tags.getString(i));
        }

        public String getBasePlanId() { return json.optString("basePlanId"); }
        public String getOfferId() { return json.isNull("offerId") ? null : json.optString("offerId"); }
        public String getOfferToken() { return json.optString("offerToken"); }
        public List<String> getOfferTags() { return offerTags; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();
        PricingPhases(JSONArray phases) throws JSONException {
            for (int i = 0; phases != null && i < phases.length(); i++) list.add(new PricingPhase(phases.getJSONObject(i)));
        }
        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final JSONObject json;
        PricingPhase(JSONObject json) { this.json = json; }
        public String getFormattedPrice() { return json.optString("formattedPrice"); }
        public long getPriceAmountMicros() { return json.optLong("priceAmountMicros"); }
        public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }
        public int getBillingCycleCount() { return json.optInt("billingCycleCount"); }
        public String getBillingPeriod() { return json.optString("billingPeriod"); }
        public int getRecurrenceMode() { return json.optInt("recurrenceMode"); }
    }
}
