// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * Which purchase to consume, by its token.
 */
public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builds ConsumeParams.
     */
    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // A null token builds here, whereas Play's builder throws.
            return new ConsumeParams(purchaseToken);
        }
    }
}
