/*
 * Drives purchases of one-time in-app products through Play Billing, hands each purchase to the
 * game server for delivery, and then consumes it. startSetup builds the client and connects. A
 * successful setup or a successful purchase triggers queryInAppPurchases, which processes every
 * owned purchase and re-posts orders saved in LitePal. launchBillingFlow looks up one product and
 * opens the purchase screen with the account id attached. That account id later decides whether a
 * purchase goes to the server or is consumed directly. Results reach the game as EvPay events on
 * the Bus, gated by the shared isInBilling flag.
 */
package com.en.gm.sdk.pay.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;
import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.GooglePayParam;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.pay.TPay;
import com.en.gm.x.common.Callback;
import com.en.gm.x.x;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Google Play billing
 */

public class GoogleBilling implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String BILLING_TAG = "google billing : ";

    /**
     * Null until startSetup runs. The methods that use it check for null and then do nothing, so
     * calls made before setup are silently dropped.
     */
    private BillingClient billingClient;

    /**
     * Supplies the application context for the client. launchBillingFlow shows the purchase screen
     * on this activity, not on the activity passed to it.
     */
    private Activity mActivity;

    public GoogleBilling(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Handle a result from querying of purchases: notify the server or consume them.
     */
    private void processInAppPurchases(List<Purchase> purchases) {
        // A null list is only logged. An empty list logs a count of 0 and does nothing else.
        if (null != purchases) {
            printLog("processPurchases: " + purchases.size() + " purchase(d)");
            for (Purchase purchase : purchases) {
                if (null == purchase.getAccountIdentifiers() || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                    processConsumePurchase(purchase);
                } else {
                    googleOrderNotifyServer(purchase.getOriginalJson(), purchase.getAccountIdentifiers().getObfuscatedAccountId(),
                            purchase.getSignature());
                }
            }
        } else {
            printLog("processPurchases: with no purchases");
        }
    }

    /**
     * In order to consume with the billing client
     * <p>
     * 在服务器验证成功/失败 则消耗
     */
    private void processConsumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    printLog("onConsumeResponse succ --> " + purchaseToken);
                } else {
                    printLog("onConsumeResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        };

        // The listener is built before this check, but without a client nothing is consumed. The
        // purchase then stays owned and is returned again by the next owned-purchases query.
        if (null == billingClient) {
            return;
        }
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * start google billing
     */
    public void startSetup() {
        printLog("startSetup");
        // Each call builds a new client, replacing the field. This object is both the purchase
        // listener and the connection listener.
        billingClient = BillingClient.newBuilder(mActivity.getApplicationContext()).setListener(this)
                .enablePendingPurchases().build();
        // A freshly built client is not yet connected, so this branch normally runs. The outcome
        // arrives in onBillingSetupFinished or onBillingServiceDisconnected.
        if (!billingClient.isReady()) {
            printLog("BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Handle any updated purchases reported by the billing client
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        printLog("onPurchasesUpdated: \nresponseCode --> " + billingResult.getResponseCode() + "\ndebugMessage --> "
                + billingResult.getDebugMessage());
        // Only these four codes are handled; any other response code produces just the log line
        // above.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    printLog("onPurchasesUpdated: null purchase list");
                } else {
                    // The passed list is not processed directly. All owned in-app purchases are
                    // re-queried instead, so the new purchase and any earlier unconsumed ones are
                    // handled together, and stored orders are re-posted too.
                    queryInAppPurchases();
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                printLog("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                printLog("onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                printLog("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;

        }
    }

    /**
     * Query the owned in-app purchases and process them, then retry the
     * locally stored orders the server has not yet been notified of.
     */
    public void queryInAppPurchases() {
        if (null == billingClient) {
            return;
        }
        // Not being ready is only logged; the query below is still issued.
        if (!billingClient.isReady()) {
            printLog("queryPurchases: BillingClient is not ready");
        }

        printLog("queryInAppPurchases");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    printLog("queryPurchases: result ResponseCode:" + billingResult.getResponseCode());
                    // A non-OK query result is logged and nothing is processed.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        processInAppPurchases(list);
                    }
                });

        // This runs right after the async query is issued, not after its result arrives. Stored
        // orders are therefore posted without waiting for the owned-purchase list.
        queryGoogleOrderNoNotify();
    }

    private static void printLog(String msg) {
        // Every message in this class gets the same prefix before going to TPay.print.
        TPay.print(BILLING_TAG + msg);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged. Nothing here reconnects; a new startSetup call is needed to build and
        // connect another client.
        printLog("onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        printLog("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // On OK, purchases left unconsumed from earlier sessions are processed. Any other code is
        // only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryInAppPurchases();
        }
    }

    private void googleOrderNotifyServer(String verify, String uuid, String signature) {
        GooglePayParam param = new GooglePayParam(verify, uuid, signature);
        x.http().post(param, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                // Removes the locally saved copy of this order, if one exists, before delivery is
                // handled. An order sent for the first time matches no row, so this does nothing.
                LitePal.deleteAll(GoogleOrderEnity.class, "signature = ?", signature);

                dealDeliverySucc(result.data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // notifyErrorCount is one field shared by every notification in flight and is reset
                // only in launchBillingFlow. Errors take it to 1 and 2 with a retry each time; at 3
                // retrying stops.
                notifyErrorCount++;
                if (notifyErrorCount < 3) {
                    googleOrderNotifyServer(verify, uuid, signature);
                } else {
                    // keep the order locally so the server can be notified later
                    if (ex instanceof XLSSServerException) {
                        // Only server exceptions are stored for a later retry. saveOrUpdate keyed
                        // on the signature updates an existing row rather than adding a duplicate.
                        GoogleOrderEnity googleOrderEnity = new GoogleOrderEnity();
                        googleOrderEnity.setSignature(signature);
                        googleOrderEnity.setUuid(uuid);
                        googleOrderEnity.setVerify(verify);
                        googleOrderEnity.saveOrUpdate("signature = ?", googleOrderEnity.getSignature());
                    }


                    // Runs once retries stop, whether or not the order was stored.
                    dealDeliveryFail(ex);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    public void launchBillingFlow(Activity activity, String sku, String uuid) {
        queryGoogleOrderNoNotify();

        printLog("launchBillingFlow: sku: " + sku);

        if (null == billingClient) {
            return;
        }
        // Starts a fresh error budget and marks a flow as active, so delivery results from here on
        // are reported as EvPay events.
        notifyErrorCount = 0;
        isInBilling = true;

        if (!billingClient.isReady()) {
            printLog("launchBillingFlow: BillingClient is not ready");
            // Posts failure 10005 and clears isInBilling, but execution continues and the product
            // query below is still issued.
            onBillingFail(10005, "BillingClient is not ready");
        }

        List<Product> productList = new ArrayList<>();
        productList.add(
                Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        printLog("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        // Only one product id is requested, so only the first details entry is
                        // used.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                            ProductDetails productDetails = productDetailsList.get(0);
                            List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );

                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedAccountId(uuid)
                                            .build();

                            billingClient.launchBillingFlow(mActivity, billingFlowParams);

                        } else {
                            // Reached on a non-OK response or an empty details list.
                            onBillingFail(10005, "get sku detail fail.");
                        }
                    }
                });
    }

    private int notifyErrorCount = 0;
    /**
     * True from launchBillingFlow until onBillingFail or onBillingSucc. Deliveries from background
     * queries post no EvPay event unless a flow is active.
     */
    private boolean isInBilling = false;

    /**
     * A server exception reports 10001 (when a flow is active) and still consumes the order named
     * in the server data. Any other error reports 10002 and consumes nothing, so the purchase
     * stays owned and returns in the next query.
     */
    private void dealDeliveryFail(Throwable ex) {
        if (ex instanceof XLSSServerException) {
            XLSSServerException serverException = (XLSSServerException) ex;
            printLog("dealDeliveryFail: MagoServerException --> " + serverException.getServerData());
            // With no client, no failure event is posted either.
            if (null == billingClient) {
                return;
            }
            if (isInBilling) {
                onBillingFail(10001, "Delivery failed, please log in again!");
            }
            try {
                JSONObject jsonObject = new JSONObject(serverException.getServerData());
                String token = jsonObject.getString("verify");

                // The "verify" value becomes the JSON of a new Purchase, so it must parse as
                // purchase JSON carrying the token. A parse failure falls into the catch and
                // nothing is consumed.
                processConsumePurchase(new Purchase(token, "in-app-consume"));
            } catch (Exception e) {
                e.printStackTrace();

                printLog("dealDeliveryFail: exception --> " + e.toString());
            }
        } else {
            printLog("dealDeliveryFail: Exception --> " + ex.toString());

            onBillingFail(10002, ex.getMessage());
        }
    }

    /**
     * Consumes the order named in the server's "verify" field, then reports success if a flow is
     * active. If data is not JSON or lacks "verify", nothing is consumed, no event is posted, and
     * isInBilling stays set.
     */
    private void dealDeliverySucc(String data) {
        try {
            printLog("dealDeliverySucc: " + data);
            JSONObject jsonObject = new JSONObject(data);
            String token = jsonObject.getString("verify");

            processConsumePurchase(new Purchase(token, "in-app-consume"));
            if (isInBilling) {
                onBillingSucc("pay success, enjoy the game!");
            }
        } catch (Exception e) {
            e.printStackTrace();

            printLog("dealDeliverySucc: exception --> " + e.toString());
        }
    }

    public void destroy() {
        printLog("destroy");
        // The field keeps the closed client, so billing needs startSetup again before further use.
        if (null == billingClient) {
            return;
        }
        if (billingClient.isReady()) {
            printLog("BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    private void onBillingFail(int code, String message) {
        // Both this and onBillingSucc end the active flow, so later background deliveries stay
        // silent.
        Bus.getDefault().post(EvPay.getFail(code, message));
        isInBilling = false;
    }

    private void onBillingSucc(String message) {
        Bus.getDefault().post(EvPay.getSucc(message));
        isInBilling = false;
    }


    // retry notifying the server of locally stored orders
    private void queryGoogleOrderNoNotify() {
        // Each row gets its own post, but all share notifyErrorCount. For example, with two stored
        // orders failing together, the errors count 1, 2, 3, so retries stop after two in total
        // rather than two per order.
        List<GoogleOrderEnity> allList = LitePal.findAll(GoogleOrderEnity.class);
        for (GoogleOrderEnity item : allList) {
            googleOrderNotifyServer(item.getVerify(), item.getUuid(), item.getSignature());
        }
    }
}
