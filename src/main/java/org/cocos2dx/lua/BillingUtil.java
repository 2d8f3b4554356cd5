/*
 * Wraps one BillingClient behind a singleton and reports purchase, failure and consume results to
 * a single BillingUpdatesListener. clientConnection must run first: it builds the client, stores
 * the activity and listener, and once the connection succeeds it signals setup finished and
 * queries owned in-app purchases. Requests go through executeServiceRequest, which runs them at
 * once when connected, or after a new connection attempt succeeds. Besides the client it keeps two
 * lists that callers fill: purchases still to be completed, and pending purchases kept unique by
 * order ID. It also keeps a set of tokens already sent for consumption and a flag that records
 * when a pending entry was removed.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BillingUtil implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleIapHelper";

    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static final BillingUtil billingUtil = new BillingUtil();

    private Activity mActivity;
    /**
     * Static, so it outlives the activity, and later clientConnection calls reuse it. destroy sets
     * it to null only when the client was ready.
     */
    private static BillingClient mBillingClient;
    private BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Set true only when setup returns OK, and false on disconnect; executeServiceRequest decides
     * whether to reconnect from this flag.
     */
    private boolean mIsServiceConnected;

    /**
     * Filled only by pushUncompleteTransaction and returned as-is by checkUncompleteTransactions;
     * queryPurchases clears it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private final List<Purchase> mPendingPurchases = new ArrayList<>();
    /**
     * Created on the first consumeAsync call. Tokens are added and never removed, so each token is
     * sent for consumption at most once per instance.
     */
    private       Set<String> mTokensToBeConsumed;
    private Boolean mIsRemoveFromPending = false;


    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchasesFailed(int code);

        void onConsumeFinished(String token, int result);
    }

    public static BillingUtil getInstance() {
        return billingUtil;
    }

    /**
     * The client is built only once, but the listener and activity are replaced on every call. The
     * setup callback and purchase query run only if the connection returns OK.
     */
    public void clientConnection(Activity activity, BillingUpdatesListener updatesListener) {

        if(mBillingClient == null){
            mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }

        mBillingUpdatesListener = updatesListener;
        mActivity = activity;
        //连接 google 服务！

        startServiceConnection(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });

    }



    /**
     * A non-OK setup result is neither retried nor reported; the runnable is dropped.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
         //客户端连接成功，可以直接请求客户端数据
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }




    /**
     * True only when the flag is set, the client exists and the client itself reports ready.
     */
    public boolean  getServiceConnected() {
        if(!mIsServiceConnected || mBillingClient == null || !mBillingClient.isReady()) {
            return false;
        }
        return true;
    }

    /**
     * Updates the UI to show changes in the billing purchases, or make an action
     * @param billingResult  the billing result
     * @param purchases the updated purchases list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK passes the list to the listener. User cancellation and every other code both go to
        // onPurchasesFailed with the raw response code; they differ only in log level.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.v(TAG, "onPurchasesUpdated() - ok  size = "+ purchases.size());
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            mBillingUpdatesListener.onPurchasesFailed(billingResult.getResponseCode());
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: "+ billingResult.getResponseCode());
            mBillingUpdatesListener.onPurchasesFailed(billingResult.getResponseCode());
        }
    }

        /**
     * Handle a result from querying of purchases and report an updated list to the listener
     *
     */
    public void queryPurchases() {
        // mPurchases is cleared here, but the query result is never added to it; the result
        // reaches the listener through onQueryPurchasesFinished.
        executeServiceRequest(() -> {
            mPurchases.clear();
            final long time = System.currentTimeMillis();
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            Log.d(TAG, "当前付费订单状态 purchasesResult getResponseCode = " + purchasesResult.getResponseCode());
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                if(purchasesResult.getPurchasesList() != null) {
                    Log.d(TAG, "找到付费订单列表 size = " + purchasesResult.getPurchasesList().size());
                }
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
            }
            onQueryPurchasesFinished(purchasesResult);
        });

    }

    /**
     * When disconnected, the runnable runs only if the new connection succeeds. Each call made
     * while disconnected starts its own connection attempt.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Calls the client directly rather than through executeServiceRequest, so clientConnection
     * must already have built the client.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Wraps the owned purchases in an OK result, so the listener receives them exactly as it
        // receives new purchases; non-OK query results stop above and are only logged.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),result.getPurchasesList());
    }


    /**
     * Clear the resources
     */
    public void destroy() {
        // When the client is not ready, nothing is ended or cleared, and mIsServiceConnected stays
        // unchanged in both cases.
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * Launches from the activity that clientConnection stored; the outcome arrives later through
     * onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        executeServiceRequest(() -> {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

            mBillingClient.launchBillingFlow(mActivity, purchaseParams);

        });
    }

    /**
     * Always queries in-app SKUs, and the result goes straight to the caller's listener.
     */
    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener skuDetailsResponseListener) {
        executeServiceRequest(() -> {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setType(BillingClient.SkuType.INAPP);

            params.setSkusList(skus);
            mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
        });
    }


    public void queryPurchaseHistoryAsync(PurchaseHistoryResponseListener responseListener) {
        executeServiceRequest(() -> {
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, responseListener);
        });

    }


    /**
     * Start consumption  请求服务器检查当前用户,是否可以再次购买该物品!
     * @param consumeParams token to consume
     */
    public void consumeAsync(final ConsumeParams consumeParams) {

        // Skips duplicate tokens. The first call creates the set, so the contains check only
        // applies from the second call on. A repeated token returns without contacting the
        // service.
        if (this.mTokensToBeConsumed == null) {
            //如果消费的订单 不存在,则 重新创建一个,加入到当前列表,进行处理!
            this.mTokensToBeConsumed = new HashSet<>();
        } else if (this.mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            //如果已经存在列表中
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        this.mTokensToBeConsumed.add(consumeParams.getPurchaseToken());

        executeServiceRequest(() -> {
            ConsumeResponseListener cListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    // The listener gets the token and the raw response code whether or not
                    // consumption succeeded.
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            };
            mBillingClient.consumeAsync(consumeParams, cListener);
        });
    }


    /**
     * Uses the client directly rather than through executeServiceRequest; the result is only
     * logged and never reaches the listener.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() ==   BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Acknowledge purchase success");
            } else {
                Log.i(TAG, "Acknowledge purchase failed"+",code="+billingResult.getResponseCode()+",\nerrorMsg="+billingResult.getDebugMessage());

            }
        });

    }


    /**
     * @return  未消耗的订单列表
     */
    public List<Purchase> checkUncompleteTransactions() {
        return mPurchases;
    }

    /**
     * 当前的订单是需要处理的
     * @param newPurchase
     */
    public void pushUncompleteTransaction(Purchase newPurchase) {

        // First drops any pending entry with the same order ID without consuming it, then adds the
        // purchase; repeated additions to mPurchases are not filtered out.
        checkRemovePendingList(newPurchase.getOrderId(), false);
        mPurchases.add(newPurchase);
    }


    public List<Purchase> checkPendingTransactions() {
        return mPendingPurchases;
    }

    public void pushPendingTransaction(Purchase newPurchase) {
        boolean isNewOrder = true;
        // Scans the whole list by order ID, so pushing order A twice keeps a single entry.
        for(Purchase p : mPendingPurchases) {
            if(p.getOrderId().equals(newPurchase.getOrderId())) {
                isNewOrder = false;
            }
        }
        if(isNewOrder) {
            mPendingPurchases.add(newPurchase);
        }

    }

    /**
     * Removes every pending entry with this order ID and consumes the last matching token only
     * when shouldConsume is true. The change flag is set here and cleared only by
     * setPendingChangeState.
     */
    public void  checkRemovePendingList(String orderId, boolean shouldConsume) {

        String consumePurchaseToken = null;
        if( mPendingPurchases.size() > 0 ) {

            try{
                // Removes through the iterator so entries can be deleted during the loop.
                Iterator<Purchase> purchaseIterator = mPendingPurchases.iterator();

                while (purchaseIterator.hasNext()) {
                    Purchase purchase = purchaseIterator.next();
                    // Calls equals on orderId, so orderId must be non-null; a pending purchase
                    // with a null order ID just never matches.
                    if(orderId.equals(purchase.getOrderId())) {

                        Log.v(TAG, "----csc 当前完成的这一笔订单信息 , 之前存在于Pending 队列中! 需要从Pending 队列中删除 orderID : "+ orderId);
                        consumePurchaseToken = purchase.getPurchaseToken();
                        purchaseIterator.remove();
                        mIsRemoveFromPending = true;
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }

        }
        if(shouldConsume && consumePurchaseToken!=null) {
            Log.v(TAG, "----csc 当前是 pending 队列中, 需要把这次的失败的订单消耗掉 orderID  = "+ orderId);
            Log.v(TAG, "----csc 当前是 pending 队列中, 需要把这次的失败的订单消耗掉 token  = "+ consumePurchaseToken);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(consumePurchaseToken).build();
            // Goes through consumeAsync, so the duplicate-token check applies and the result
            // reaches onConsumeFinished.
            consumeAsync(consumeParams);
        }

    }


    /**
     * Lets a caller see whether a pending purchase was removed since the caller last reset the
     * flag.
     */
    public  boolean getPendingChangeState() {
        return  mIsRemoveFromPending;
    }

    public void setPendingChangeState(boolean state) {
        mIsRemoveFromPending = state;
    }


}
