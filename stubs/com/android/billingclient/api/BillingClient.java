// Stand-in for the Google Play Billing library (com.android.billingclient.api): an in-memory
// Play store for this device. Purchases are unpaid unless a test approves one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client of the stand-in Play store. Owned purchases are kept in a static store for the process,
 * so a new client sees what an earlier one bought. Every listener is called on the main thread.
 */
public class BillingClient {

    /**
     * Response codes of the billing service.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Product types.
     */
    public interface ProductType {
        String INAPP = "inapp";
    }

    /** Purchases owned on this device, for every client of the process. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    /** Set by a test to let the next launchBillingFlow be paid. */
    private static boolean approveNext = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: the next launchBillingFlow (of any client) is paid, so its purchase becomes owned
     * and is reported with OK. Without this call every flow answers USER_CANCELED.
     */
    public static void approveNextPurchase() {
        synchronized (OWNED) {
            approveNext = true;
        }
    }

    /**
     * Test hook: a copy of the purchases currently owned (bought and not yet consumed).
     */
    public static List<Purchase> ownedPurchases() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED);
        }
    }

    /**
     * Test hook: forget every owned purchase and any pending approval.
     */
    public static void resetForTests() {
        synchronized (OWNED) {
            OWNED.clear();
            approveNext = false;
        }
    }

    /**
     * Only startConnection and endConnection change this, and no other call checks it. The Play
     * Billing library answers SERVICE_DISCONNECTED when the client is not ready.
     */
    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always succeeds on the next main-loop turn and never disconnects, so
        // onBillingServiceDisconnected is never called.
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers the owned purchases of the asked type. This store sells in-app products only.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> result = ProductType.INAPP.equals(params.getProductType())
                ? ownedPurchases() : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), result));
    }

    /**
     * Every product id is a product of this store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId()));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * Shows the purchase flow. The returned result says the flow was launched; the outcome goes to
     * the PurchasesUpdatedListener: USER_CANCELED with no purchase, unless a test called
     * approveNextPurchase(), in which case the purchase is owned and reported with OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid;
        synchronized (OWNED) {
            paid = approveNext;
            approveNext = false;
        }
        if (!paid) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }

        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Purchase purchase = newPurchase(details.getProductId(), params.getObfuscatedAccountId());
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Removes the owned purchase with the token; ITEM_NOT_OWNED when there is none.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (OWNED) {
            for (int i = 0; i < OWNED.size(); i++) {
                if (OWNED.get(i).getPurchaseToken().equals(token)) {
                    OWNED.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    private static Purchase newPurchase(String productId, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject();
            // The JSON has no packageName, purchaseState or acknowledged fields, which Play's
            // purchase JSON carries.
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", productId);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseTime", System.currentTimeMillis());
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's signature of a purchase: Base64 of the SHA-256 of its JSON. */
    private static String sign(String originalJson) {
        try {
            // A real Play signature is RSA with the app's key, and this digest will not verify as
            // one.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a BillingClient.
     */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener or without enablePendingPurchases, whereas the Play
            // Billing library's build throws in both cases.
            return new BillingClient(listener);
        }
    }
}
