/*
 * Picks an offer's cheapest pricing phase, by micros, as the price it shows.
 */
@file:JvmName("ProductKt")

package com.ixtefen.pay.android

import com.android.billingclient.api.ProductDetails

internal fun ProductDetails.SubscriptionOfferDetails.getMinPricingPhase(): ProductDetails.PricingPhase {
    return pricingPhases.pricingPhaseList.minBy { it.priceAmountMicros }
}
