// Stand-in for Google Play Billing's PurchasesResponseListener (the Play Store's billing service cannot be had here):
// only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
