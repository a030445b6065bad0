// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * The account id a purchase flow was given.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
