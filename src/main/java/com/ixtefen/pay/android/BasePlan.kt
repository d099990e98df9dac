package com.ixtefen.pay.android

import com.android.billingclient.api.ProductDetails

//wrapper for a subscription product's base plan
class BasePlan internal constructor(
    //base plan id shared by the given offer details
    val id: String,
    //can contain purchases with offers and offerless purchase, i.e. base plan itself is also a purchase
    subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>,
    //product from which this base plan is created
    val productDetails: ProductDetails,
) {
    //offers that have pricing phases and an offer token, base plan itself included
    val offers: List<Offer>

    init {
        // Offers with no pricing phases or no token are dropped, so the list may be empty.
        // SubscriptionProduct then discards this plan.
        offers = subscriptionOfferDetailsList.mapNotNull { createOffer(it) }
    }

    private fun createOffer(offerDetails: ProductDetails.SubscriptionOfferDetails): Offer? {
        // This check also means getMinPricingPhase always has at least one phase to pick from.
        if (offerDetails.pricingPhases.pricingPhaseList.isEmpty()) return null
        val offerToken = offerDetails.offerToken
        if(offerToken.isEmpty()) return null
        return Offer(
            offerDetails,
        )
    }

    class Offer internal constructor(
        subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails
    ) {

        //null for base plan
        val id: String? = subscriptionOfferDetails.offerId

        //base plan token or associated offer token
        val token: String = subscriptionOfferDetails.offerToken

        val tags: List<String> = subscriptionOfferDetails.offerTags

        /**
         * This uses the cheapest phase. With a trial phase at 0 micros and a paid phase, all the
         * fields below come from the trial phase.
         */
        private val pricing = subscriptionOfferDetails.getMinPricingPhase()

        val price: String = pricing.formattedPrice

        val priceAmountMicros = pricing.priceAmountMicros

        val currencyCode: String = pricing.priceCurrencyCode

        val cycleCount = pricing.billingCycleCount

        val billingPeriod: String = pricing.billingPeriod

        val recurrenceMode = pricing.recurrenceMode
    }

}
