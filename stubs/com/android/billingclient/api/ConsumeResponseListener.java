// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * Told the result of consuming a purchase, with the purchase token.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
