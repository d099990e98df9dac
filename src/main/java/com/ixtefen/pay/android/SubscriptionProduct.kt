package com.ixtefen.pay.android

import com.android.billingclient.api.ProductDetails

class SubscriptionProduct internal constructor(
    productDetails: ProductDetails,
    subscriptionDetails: List<ProductDetails.SubscriptionOfferDetails>
) : Product(
    productDetails
) {

    //subscriptionDetails can contain base plan and offer details, these are all mixed in the same list
    val basePlans: List<BasePlan> =
        subscriptionDetails.groupBy { it.basePlanId }.map {
            // Offers that share a basePlanId form one plan. Plans whose offers were all filtered
            // out are skipped.
            val basePlan = BasePlan(it.key, it.value, productDetails)
            if (basePlan.offers.isEmpty()) null
            else basePlan
        }.filterNotNull()

    //offer of the base plan itself, i.e. the one without an offer id
    val standardOffer: BasePlan.Offer by lazy {
        // The first access throws if no plan has an offer without an id.
        basePlans.flatMap { it.offers }.first { it.id == null }
    }

}
