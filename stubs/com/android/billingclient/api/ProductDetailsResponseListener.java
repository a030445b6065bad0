// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the product details answered for a query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
