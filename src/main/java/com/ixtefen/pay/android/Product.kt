/*
 * Turns Billing Library product details into a typed product. create picks the one-time or
 * subscription subclass by product type. It returns null for other types, for missing offer
 * details or when no base plan has a usable offer. The price getters switch over the sealed
 * subclasses so callers read one price for either kind.
 */
package com.ixtefen.pay.android

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails

sealed class Product protected constructor(
    val productDetails: ProductDetails
) {

    val title: String = productDetails.title

    val name: String = productDetails.name

    val description: String = productDetails.description

    val productId: String = productDetails.productId

    /**
     * For subscriptions every price getter reads standardOffer, which is built lazily and throws
     * NoSuchElementException when no offer has a null id.
     */
    fun getPriceCurrencyCode() = when (this) {
        is OneTimeProduct -> this.currencyCode
        is SubscriptionProduct -> this.standardOffer.currencyCode
    }

    fun getPriceAmountMicros() = when (this) {
        is OneTimeProduct -> this.priceAmountInMicros
        is SubscriptionProduct -> this.standardOffer.priceAmountMicros
    }

    fun getPrice() = when (this) {
        is OneTimeProduct -> this.formattedPrice
        is SubscriptionProduct -> this.standardOffer.price
    }

    companion object {

        @JvmStatic
        fun create(productDetails: ProductDetails): Product? {
            return when (productDetails.productType) {
                ProductType.INAPP -> {
                    val oneTimePurchaseOfferDetails =
                        productDetails.oneTimePurchaseOfferDetails ?: return null
                    OneTimeProduct(productDetails, oneTimePurchaseOfferDetails)
                }
                ProductType.SUBS -> {
                    val subscriptionDetails =
                        productDetails.subscriptionOfferDetails ?: return null
                    val subscriptionProduct =
                        SubscriptionProduct(productDetails, subscriptionDetails)
                    // Empty when every offer lacks pricing phases or an offer token, so nothing is
                    // purchasable.
                    if (subscriptionProduct.basePlans.isEmpty()) {
                        return null
                    }
                    subscriptionProduct
                }
                else -> null
            }
        }
    }
}
