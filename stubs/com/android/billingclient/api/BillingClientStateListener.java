// Stand-in for Google Play Billing's BillingClientStateListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
