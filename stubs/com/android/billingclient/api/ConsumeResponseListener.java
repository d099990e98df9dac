// Stand-in for Google Play Billing's ConsumeResponseListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
