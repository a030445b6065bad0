// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * Told when the connection to the billing service is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * Never called in this stub.
     */
    void onBillingServiceDisconnected();
}
