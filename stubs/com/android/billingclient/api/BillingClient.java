// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), written for this
// project: a store that is never contacted. It connects, knows every product id it is asked about
// and answers every purchase flow unpaid (USER_CANCELED). Only a test's own call to payNextFlow makes
// the next flow paid, and only completePendingPurchase turns an owned pending purchase purchased.
// Answers the real store sends later are posted to the main looper. Each call is logged and kept in
// `calls`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingStore";

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** The account's purchases that are not consumed; the store keeps them across clients. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** Makes the next purchase flow paid, as Purchase.PurchaseState.PURCHASED or PENDING. */
    public static void payNextFlow(int purchaseState) {
        nextFlowState = purchaseState;
    }

    /** Turns the owned pending purchase with this token purchased, as a completed payment does. */
    public static void completePendingPurchase(String purchaseToken) throws JSONException {
        Purchase purchase = findOwned(purchaseToken);
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            owned.set(owned.indexOf(purchase), signed(new JSONObject(purchase.getOriginalJson())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)));
        }
    }

    /** The store signs what it reports: here, with a digest of the purchase's JSON. */
    private static Purchase signed(JSONObject json) throws JSONException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            return new Purchase(json.toString(), Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Neither enablePendingPurchases nor build() checks anything here; Play Billing's build()
         * throws when pending purchases were not enabled or no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        record("startConnection");
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        record("endConnection");
        ready = false;
    }

    /**
     * Every feature answers FEATURE_NOT_SUPPORTED here, whatever is asked, while the real client
     * reports what the store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * skuType is only logged: every owned purchase comes back whatever its type, where the real
     * client returns only purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        record("queryPurchases " + skuType);
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    /**
     * History here is the owned, unconsumed purchases as Purchase objects; the real call answers
     * PurchaseHistoryRecord objects and also lists consumed purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        Purchase.PurchasesResult result = queryPurchases(skuType);
        handler.post(() -> responseListener.onPurchaseHistoryResponse(BillingResult.of(result.getResponseCode()),
                result.getPurchasesList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        record("querySkuDetailsAsync " + params.skusList);
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                // Each detail holds only productId, type and a title that is the id itself,
                // without the price fields the real store sends.
                skuDetailsList.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.skuType).put("title", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), skuDetailsList));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int state = nextFlowState;
        nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        record("launchBillingFlow " + sku + " paid as " + state);
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            handler.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED), null));
            return BillingResult.of(BillingResponseCode.OK);
        }
        try {
            orderCount++;
            Purchase purchase = signed(new JSONObject().put("orderId", "GPA.0000-" + orderCount)
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                    .put("purchaseToken", "token-" + orderCount + "-" + sku));
            owned.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        Purchase purchase = findOwned(token);
        owned.remove(purchase);
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        record("consumeAsync " + token + " " + code);
        handler.post(() -> responseListener.onConsumeResponse(BillingResult.of(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = findOwned(params.getPurchaseToken()) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        record("acknowledgePurchase " + params.getPurchaseToken() + " " + code);
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(BillingResult.of(code)));
    }
}
