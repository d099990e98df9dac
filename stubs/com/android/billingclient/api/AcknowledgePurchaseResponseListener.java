// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
