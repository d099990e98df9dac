/*
 * Holds the price of a one-time purchase product, as micros, formatted text and currency code,
 * read from its purchase offer details.
 */
package com.ixtefen.pay.android

import com.android.billingclient.api.ProductDetails

class OneTimeProduct internal constructor(
    productDetails: ProductDetails,
    oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails
) : Product(
    productDetails
) {

    val priceAmountInMicros = oneTimePurchaseOfferDetails.priceAmountMicros

    val formattedPrice: String = oneTimePurchaseOfferDetails.formattedPrice

    val currencyCode: String =  oneTimePurchaseOfferDetails.priceCurrencyCode

}
