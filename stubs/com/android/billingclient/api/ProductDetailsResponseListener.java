// Stand-in for Google Play Billing's ProductDetailsResponseListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
