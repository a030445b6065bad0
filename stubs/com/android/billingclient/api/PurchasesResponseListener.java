// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the owned purchases answered for a query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
