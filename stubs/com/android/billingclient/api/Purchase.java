// Stand-in for the Google Play Billing library (com.android.billingclient.api).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from its original JSON, with the store's signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        // Reads only purchaseToken, whereas Play's Purchase also accepts a token field.
        return json.optString("purchaseToken");
    }

    /**
     * The account the purchase was made for; null when the JSON has no obfuscatedAccountId.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        if (!json.has("obfuscatedAccountId")) {
            return null;
        }
        return new AccountIdentifiers(json.optString("obfuscatedAccountId"));
    }
}
