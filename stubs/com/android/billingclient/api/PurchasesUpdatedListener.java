// Stand-in for Google Play Billing's PurchasesUpdatedListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
