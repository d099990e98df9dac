/*
 * Checks how Product.create turns Play Billing ProductDetails JSON into a OneTimeProduct, a
 * SubscriptionProduct or null. Each test builds ProductDetails straight from a JSON string, and
 * phase supplies one subscription pricing phase so that offers can be put together by string
 * concatenation.
 */
package com.ixtefen.pay.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.ProductDetails;

import org.junit.Test;

public class ProductTest {

    /**
     * Builds one pricing-phase object from the given micros and display price. Currency, monthly
     * period, cycle count 0 and recurrence mode 1 are fixed, so phases differ only in price.
     */
    private static String phase(long micros, String price) {
        return "{\"priceAmountMicros\":" + micros + ",\"formattedPrice\":\"" + price
                + "\",\"priceCurrencyCode\":\"TWD\",\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,\"recurrenceMode\":1}";
    }

    @Test
    public void oneTimeProductTakesItsOfferPrice() throws Exception {
        Product product = Product.create(new ProductDetails("{\"productId\":\"gems_60\",\"productType\":\"inapp\",\"title\":\"60 Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":30000000,\"formattedPrice\":\"NT$30\",\"priceCurrencyCode\":\"TWD\"}}"));
        assertTrue(product instanceof OneTimeProduct);
        assertEquals("gems_60", product.getProductId());
        // Prices are in micros, so 30000000 is 30 units of the currency, which matches the
        // formatted NT$30.
        assertEquals(30000000L, product.getPriceAmountMicros());
        assertEquals("NT$30", product.getPrice());
        assertEquals("TWD", product.getPriceCurrencyCode());
    }

    @Test
    public void subscriptionGroupsBasePlansAndPricesFromStandardOffer() throws Exception {
        // Three offers: the monthly trial with token t1 (a free phase, then 90), monthly's own
        // offer with a null offerId and token t2, and a yearly offer whose token is empty.
        Product product = Product.create(new ProductDetails("{\"productId\":\"pass\",\"productType\":\"subs\",\"subscriptionOfferDetails\":["
                + "{\"basePlanId\":\"monthly\",\"offerId\":\"trial\",\"offerToken\":\"t1\",\"pricingPhases\":[" + phase(0, "Free") + "," + phase(90000000, "NT$90") + "]},"
                + "{\"basePlanId\":\"monthly\",\"offerId\":null,\"offerToken\":\"t2\",\"pricingPhases\":[" + phase(90000000, "NT$90") + "]},"
                + "{\"basePlanId\":\"yearly\",\"offerId\":null,\"offerToken\":\"\",\"pricingPhases\":[" + phase(900000000, "NT$900") + "]}]}"));
        SubscriptionProduct subscription = (SubscriptionProduct) product;
        // the yearly plan has no token, so it is dropped; monthly keeps its trial and its own offer
        assertEquals(1, subscription.getBasePlans().size());
        assertEquals(2, subscription.getBasePlans().get(0).getOffers().size());
        // The standard offer is the one with no offerId, so it is t2 rather than the trial t1, and
        // the product's 90000000 micros come from it.
        assertEquals("t2", subscription.getStandardOffer().getToken());
        assertEquals(90000000L, product.getPriceAmountMicros());
        // the trial offer is priced by its cheapest phase
        assertEquals("Free", subscription.getBasePlans().get(0).getOffers().get(0).getPrice());
    }

    @Test
    public void unusableDetailsGiveNull() throws Exception {
        // An inapp product without oneTimePurchaseOfferDetails, a subscription whose only offer
        // has no pricing phases, and an unknown product type each give null rather than an
        // exception.
        assertNull(Product.create(new ProductDetails("{\"productId\":\"a\",\"productType\":\"inapp\"}")));
        assertNull(Product.create(new ProductDetails("{\"productId\":\"b\",\"productType\":\"subs\",\"subscriptionOfferDetails\":["
                + "{\"basePlanId\":\"m\",\"offerToken\":\"t\",\"pricingPhases\":[]}]}")));
        assertNull(Product.create(new ProductDetails("{\"productId\":\"c\",\"productType\":\"other\"}")));
    }
}
