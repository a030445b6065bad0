// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * A product the store sells.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    String getProductId() {
        return productId;
    }
}
