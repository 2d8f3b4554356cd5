/*
 * Connects Google Play Billing, reached through the BillingUtil singleton, to Lua callbacks in a
 * Cocos2d-x game. buyGoods looks up the item's SkuDetails, starts the purchase flow and caches the
 * Lua callback for that item. Purchase updates arrive in the listener set up by onInit and go
 * through handlePurchase. It either answers the cached callback or, when no entry matches the SKU,
 * stores the purchase in BillingUtil's uncompleted or pending lists, which Lua reads later through
 * checkUncompleteTransactions and checkPendingTransactions. Every result for Lua is posted with
 * runOnGLThread, and failures reach the global Lua function iapPaymentFaildCallback as negative
 * codes. The constructor must run before any static method, because it sets the shared activity
 * and billingUtil.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class GoogleIapHelper {

    private static final String TAG = "GoogleIapHelper";
    /**
     * Static so the static entry points can use it; it stays null until onInit runs.
     */
    static BillingUtil billingUtil = null;
    /**
     * Becomes true only when the billing client reports setup finished, and nothing here sets it
     * back to false. InappSelectCtrl checks it before buying or consuming.
     */
    private boolean bBillingSupported = false;

    /**
     * Static so that static methods such as buyGoods and runOnGLErrorMsg can post to the GL
     * thread. It is always cast to Cocos2dxActivity, so the activity passed in must be one.
     */
    private static Activity actMyActivity = null;

    /**
     * One flag per helper, read when a consume result arrives, so whichever consume call set it
     * last decides whether that result reaches Lua.
     */
    private boolean bOnlyConsume = false; // 当前是否只进行消耗订单，不需要通知给lua

    // 订单和lua回调地址的缓存

    private static List<BuyGoodsInfo> buyGoodsInfoList = new ArrayList<>();

    /**
     * The activity goes into a static field, so building a second helper also replaces the
     * activity used by every static call.
     */
    public GoogleIapHelper(Activity paramActivity) {
        actMyActivity = paramActivity;
        onInit();
    }

    public boolean isBillingSupported() {
        return bBillingSupported;
    }

    public void onDestroy() {
        billingUtil.destroy();
    }

    /**
     * Purchases are queried again only when billingUtil exists and its service is connected;
     * otherwise a resume does nothing.
     */
    public void onResume() {

        if(null != billingUtil && billingUtil.getServiceConnected()) {
            billingUtil.queryPurchases();
        }

    }

    /**
     * Starts the billing connection; the listener callbacks below run later, when BillingUtil
     * reports events.
     */
    public void onInit() {

        billingUtil = BillingUtil.getInstance();
        billingUtil.clientConnection(actMyActivity, new BillingUtil.BillingUpdatesListener() {

            @Override
            public void onBillingClientSetupFinished() {
                Log.d(TAG, "onBillingClientSetupFinished");

                bBillingSupported = true;

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

                Log.v(TAG, "----csc 请求到当前商品信息 " + purchases.size() + "个");
                // Each reported purchase is handled one by one, in list order.
                Iterator<Purchase> purchaseIterator = purchases.iterator();

                while (purchaseIterator.hasNext()) {

                    Purchase purchase = purchaseIterator.next();
                    handlePurchase(purchase);
                }


            }

            @Override
            public void onPurchasesFailed(int errorCode) {

                // The error code from BillingUtil is passed to Lua unchanged, through the same
                // global error callback as the helper's own negative codes.
                runOnGLErrorMsg(actMyActivity, errorCode);
            }

            @Override
            public void onConsumeFinished(String token, int result) {

                Log.v(TAG, "----csc 消耗完毕 消耗结果 result: " + result);

                Log.v(TAG, "----csc 消耗完毕 是否需要通知lua 端 : " + !bOnlyConsume);

                // When onlyConsumePurchase set the flag, the result is only logged. For an OK
                // result Lua receives the result as text, i.e. "0". Any other code arrives as
                // "-103 :" plus the code, e.g. "-103 :7".
                if (!bOnlyConsume) {
                    if (result == BillingClient.BillingResponseCode.OK) {
                        ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                            JniBridgeCtrl.ConsumeCallBack(true, result+"");
                        });
                    }else{
                        ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                            JniBridgeCtrl.ConsumeCallBack(false, "-103 :" + result);
                        });
                    }
                }
            }
        });
    }

    /**
     * Keeps at most one entry per itemID and buyType pair. A repeated purchase of the same pair
     * replaces the earlier entry, so only the newest luaCallBack is called.
     */
    private static void addGoodsInfo(@NonNull String itemID, @NonNull String buyType, int luaCallBack, @NonNull SkuDetails skuDetails) {

        if (null != getBuyGoodsInfo(itemID, buyType)) {
            Log.v(TAG, "----csc java addGoodsInfo 当前商品已经存在过列表中,需要先删除掉 itemID:" + itemID+" ,buytype = "+buyType);
            removeGoodsInfo(itemID, buyType);
        }

        BuyGoodsInfo buyGoodsInfo = new BuyGoodsInfo(itemID, buyType, luaCallBack, skuDetails);
        buyGoodsInfoList.add(buyGoodsInfo);
    }

    /**
     * Matches by SKU only and returns the first entry found, whatever its buyType. Null means no
     * buyGoods call is waiting on this SKU, and handlePurchase treats that as recovery.
     */
    private static BuyGoodsInfo getBuyGoodsInfo(Purchase purchase) {

        BuyGoodsInfo buyGoodsInfo = null;

        if (null == purchase) return null;

        Iterator<BuyGoodsInfo> buyGoodsInfoIterator = buyGoodsInfoList.iterator();
        while (buyGoodsInfoIterator.hasNext()) {

            BuyGoodsInfo buyGoodsInfoTemp = buyGoodsInfoIterator.next();

            // Compares the SKU of the cached SkuDetails. buyGoods caches only SkuDetails whose SKU
            // equals itemID, so this is in effect a match on itemID.
            if (buyGoodsInfoTemp.getSkuDetails().getSku().equals(purchase.getSku())) {
                buyGoodsInfo = buyGoodsInfoTemp;
                break;
            }
        }

        return buyGoodsInfo;

    }

    private static BuyGoodsInfo getBuyGoodsInfo(@NonNull String itemID, @NonNull String buyType) {

        BuyGoodsInfo buyGoodsInfo = null;

        Iterator<BuyGoodsInfo> buyGoodsInfoIterator = buyGoodsInfoList.iterator();

        while (buyGoodsInfoIterator.hasNext()) {

            BuyGoodsInfo buyGoodsInfoTemp = buyGoodsInfoIterator.next();
            // Both itemID and buyType must match, unlike the overload above, which matches by SKU
            // alone.
            if (buyGoodsInfoTemp.getItemID().equals(itemID) && buyGoodsInfoTemp.getBuyType().equals(buyType)) {
                buyGoodsInfo = buyGoodsInfoTemp;
                break;
            }
        }

        return buyGoodsInfo;
    }

    /**
     * Removes every entry whose SKU matches, so entries for all buyTypes of that SKU are dropped
     * together.
     */
    private void removeGoodsInfo(Purchase purchase) {
        Log.v(TAG, "----csc java removeGoodsInfo 购买成功移除商品");

        try {
            if (null == purchase) {
                return;
            }

            String sSkuPurchased = purchase.getSku();

            Iterator<BuyGoodsInfo> buyGoodsInfoIterator  = buyGoodsInfoList.iterator();

            while(buyGoodsInfoIterator.hasNext()) {

                BuyGoodsInfo buyGoodsInfo = buyGoodsInfoIterator.next();

                if (buyGoodsInfo.getSkuDetails().getSku().equals(sSkuPurchased)) {
                    Log.v(TAG, "----csc java removeGoodsInfo 成功找到对应的商品移除");
                    // Removing through the iterator lets the loop go on without a
                    // ConcurrentModificationException.
                    buyGoodsInfoIterator.remove();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Exact-pair removal, used by addGoodsInfo so a repeated purchase of the same pair replaces
     * the earlier entry.
     */
    private static void removeGoodsInfo(@NonNull String itemID, @NonNull String buyType) {

        try {

            Iterator<BuyGoodsInfo> buyGoodsInfoIterator = buyGoodsInfoList.iterator();
            while (buyGoodsInfoIterator.hasNext()) {

                BuyGoodsInfo buyGoodsInfo = buyGoodsInfoIterator.next();

                if (buyGoodsInfo.getItemID().equals(itemID) && buyGoodsInfo.getBuyType().equals(buyType)) {
                    Log.v(TAG, "----csc java removeGoodsInfo By addGoodsInfo  step 成功找到对应的商品移除");
                    buyGoodsInfoIterator.remove();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    public static List<String> getSkuList() {
        return AppSku.getSkuList(false);
    }

    public static void buyGoods(String itemID, String buyType, int luaCallBack) {

        Log.v(TAG, "----csc java buyGoods 调起购买");

        // The whole SKU list is queried on each purchase and itemID is picked out of it. The error
        // is -101 when the query fails or returns no list, and -102 when itemID is not among the
        // results.
        billingUtil.querySkuDetailsAsync(getSkuList(), (billingResult, skuDetailsList) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    skuDetailsList != null) {

                SkuDetails skuDetailsTemp = null;

                for (SkuDetails skuDetails : skuDetailsList) {
                    if (!itemID.equals(skuDetails.getSku())) continue;
                    skuDetailsTemp = skuDetails;
                    break;
                }

                if(skuDetailsTemp != null){

                    Log.v(TAG, "----csc java 发送购买请求");

                    // The cached entry holds the SkuDetails that was found, and handlePurchase
                    // later matches purchases against its SKU.
                    billingUtil.initiatePurchaseFlow(skuDetailsTemp);
                    addGoodsInfo(itemID, buyType, luaCallBack, skuDetailsTemp);
                }
                else{
                    runOnGLErrorMsg(actMyActivity, -102);
                }

            }else{
                runOnGLErrorMsg(actMyActivity, -101);
            }

        });

    }


    /**
     * Clears the flag so that the consume result is reported to Lua.
     */
    public void consumePurchase(String jsonConsumeSku) {

        Log.v(TAG, "----csc java 开始进行消耗订单" );

        bOnlyConsume = false;

        consumePurchaseOrder(jsonConsumeSku);
    }

    /**
     * Sets the flag so that onConsumeFinished only logs the result.
     */
    public void onlyConsumePurchase(String jsonConsumeSku) {

        Log.v(TAG, "----csc java 只进行消耗订单,不需要回调lua通知是否消耗成功" );

        bOnlyConsume = true;

        consumePurchaseOrder(jsonConsumeSku);
    }

    /**
     * Always returns false, so this helper never claims an activity result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    protected void consumePurchaseOrder(String jsonConsumeSku) {

        try {
            JSONObject jsonConsume = new JSONObject(jsonConsumeSku);
            // The "token" key is read first and "purchaseToken" is the fallback; for example
            // {"purchaseToken":"abc"} gives "abc". If neither key is present, optString returns
            // "", and that empty token is still sent.
            String sToken = jsonConsume.optString("token", null);

            if (null == sToken) {
                sToken = jsonConsume.optString("purchaseToken");
            }

            Log.v(TAG, "----csc java 开始进行消耗订单" + "token = " + sToken );

            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(sToken);

            // The result comes back asynchronously through onConsumeFinished. A JSON parse failure
            // is caught below and reported as -104.
            billingUtil.consumeAsync(consumeParams.build());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            runOnGLErrorMsg(actMyActivity, -104);
        }
    }

    void handlePurchase(Purchase purchase) {

        Log.v(TAG, "----csc 开始处理每一笔 订单信息 这里要区分开当前是补单的还是正常购买的");
        String sReceipt = purchase.getOriginalJson();
        String sSignature = purchase.getSignature();
        String sOrderId = purchase.getOrderId();


        Log.v(TAG, "----csc 订单信息  sReceipt = " + sReceipt);

        Log.v(TAG, "----csc 订单信息  sSignature = " + sSignature);

        Log.v(TAG, "----csc 订单信息  sOrderId = " + sOrderId);

        // Whether an entry matches decides the path: a match means a purchase this session
        // started, and null means recovery.
        BuyGoodsInfo buyGoodsInfo = getBuyGoodsInfo(purchase);

        if (buyGoodsInfo != null) {

            Log.v(TAG, "----csc 当前商品属于正常流程购买下的回调 .. 走正常流程");

            // Any other state sends nothing to Lua on this path and leaves the cached entry in
            // place.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                String purchaseStatus = "PURCHASED";

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                    Log.v(TAG, "----csc 当前商品属于 PURCHASING 放入数组");

                    // A pending purchase also goes into BillingUtil's pending list, and Lua is
                    // told "PURCHASING". The entry stays cached, so a later PURCHASED update for
                    // the same SKU still reaches the same callback.
                    billingUtil.pushPendingTransaction(purchase);

                    purchaseStatus = "PURCHASING";
                }

                Log.v(TAG, "----csc 当前订单状态 :" + purchaseStatus);

                try {

                    // The JSON sent has the form
                    // {"sReceipt":...,"sSignature":...,"sOrderId":...,"sPurchaseStatus":"PURCHASED"}
                    // or "PURCHASING".
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("sReceipt", sReceipt);
                    jsonData.put("sSignature", sSignature);
                    jsonData.put("sOrderId", sOrderId);
                    jsonData.put("sPurchaseStatus", purchaseStatus);

                    // 这个是正常购买流程，不需要补单
                    Log.v(TAG, "----csc 转换成的 jsondata = " + jsonData);

                    ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(buyGoodsInfo.getCallBack(), jsonData.toString());
                    });

                    // The lambda has already captured buyGoodsInfo, so removing the entry after
                    // posting does not affect the callback that is queued.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.v(TAG, "----csc 只有在 PURCHASED 的时候会把这个商品删掉");
                        removeGoodsInfo(purchase);
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    // Reported when the JSON payload cannot be built; the entry is left cached.
                    runOnGLErrorMsg(actMyActivity, -105);
                }
            }

        } else {
            // 这个地方就是补单的流程
            Log.v(TAG, "----csc 当前是属于处理没完成的订单 .. 走补单流程 .. ");

            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.v(TAG, "----csc ..订单是完成状态 走补单流程 ..将数据存入 等待lua 端获取 ");
                // A finished purchase with no waiting caller is stored, and Lua collects it
                // through checkUncompleteTransactions.
                billingUtil.pushUncompleteTransaction(purchase);

                // The flag is read from BillingUtil and cleared before posting, so each time it is
                // set the global iapPurchasingCallback is called once.
                if(billingUtil.getPendingChangeState()) {
                    Log.v(TAG, "----csc ..当前是 有purchasing 状态的订单完成了. 需要通知lua端进行补单 ");
                    billingUtil.setPendingChangeState(false);
                    ((Cocos2dxActivity) actMyActivity).runOnGLThread(() ->{
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("iapPurchasingCallback", "");
                    });
                }
            }
            else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Log.v(TAG, "----csc ..订单是 pending 状态 走补单流程 ..将数据存入 等待lua 端获取 ");
                billingUtil.pushPendingTransaction(purchase);
            }
        }

        // UNSPECIFIED_STATE is only logged, on either path.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.v(TAG, "----csc java checkUncompleteTransactions UNSPECIFIED_STATE"  );
        }
    }

    /**
     * Builds an object keyed "1", "2", … in list order. With two stored purchases Lua receives
     * {"hasOrder":true,"jsonData":{"1":{...},"2":{...}}}. Any exception, for example a null list,
     * gives hasOrder false with errorCode "-107" sent as a string.
     */
    public static void checkUncompleteTransactions(int luaCallBack) {

        Log.v(TAG, "----csc java checkUncompleteTransactions 检测当前是否有未完成的订单");

        try {
            List<Purchase> productList = billingUtil.checkUncompleteTransactions();
            JSONObject jsondata = new JSONObject();
            if (!productList.isEmpty()) {

                for (int i = 0; i < productList.size(); i++) {
                    Purchase purchase = productList.get(i);
                    JSONObject product = new JSONObject();

                    String productId = purchase.getSku();

                    // A SKU containing the first literal has that literal replaced by the second
                    // before it is reported as sProductId; the receipt itself is unchanged.
                    if(productId.contains("slots_casinocashlinktest_")) {
                        productId = productId.replace("slots_casinocashlinktest", "slots_jackpotmaster");
                    }

                    product.put("sReceipt", purchase.getOriginalJson());
                    product.put("sSignature", purchase.getSignature());
                    product.put("sOrderId", purchase.getOrderId());
                    product.put("sProductId", productId);

                    jsondata.put(String.valueOf(i + 1), product);
                }

                Log.v(TAG, "----csc 转换成的 jsondata = " + jsondata);
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasOrder\":true,\"jsonData\":" + jsondata.toString() + "}");
                });

            } else {

                Log.v(TAG, "----csc java checkUncompleteTransactions 当前没有未完成的订单");
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasOrder\":false}");
                });
            }

        } catch (Exception e) {
            ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasOrder\":false,\"errorCode\":\"-107\"}");
            });
        }

    }

    /**
     * Works like checkUncompleteTransactions, but reads the pending list, uses the key
     * hasPendingOrder and reports failures as errorCode "-108".
     */
    public static void checkPendingTransactions(int luaCallBack) {
        Log.v(TAG, "----csc java checkPendingTransactions 开始检索当前是否还存在 pending 状态下的订单");

        try {
            List<Purchase> productList = billingUtil.checkPendingTransactions();
            JSONObject jsondata = new JSONObject();
            if (!productList.isEmpty()) {

                for (int i = 0; i < productList.size(); i++) {
                    Purchase purchase = productList.get(i);
                    JSONObject product = new JSONObject();

                    String productId = purchase.getSku();

                    if(productId.contains("slots_casinocashlinktest_")) {
                        productId = productId.replace("slots_casinocashlinktest", "slots_jackpotmaster");
                    }

                    product.put("sReceipt", purchase.getOriginalJson());
                    product.put("sSignature", purchase.getSignature());
                    product.put("sOrderId", purchase.getOrderId());
                    product.put("sProductId", productId);

                    jsondata.put(String.valueOf(i + 1), product);
                }

                Log.v(TAG, "----csc java checkPendingTransactions 当前还存在 pending 状态的订单 jsondata  = " + jsondata);

                ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasPendingOrder\":true,\"jsonData\":" + jsondata.toString() + "}");
                });

            } else {

                Log.v(TAG, "----csc java checkPendingTransactions 当前已经没有了");
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasPendingOrder\":false}");
                });
            }

        } catch (Exception e) {
            ((Cocos2dxActivity) actMyActivity).runOnGLThread(() -> {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "{\"hasPendingOrder\":false,\"errorCode\":\"-108\"}");
            });
        }

    }

    /**
     * Passes the receipt to BillingUtil, which decides which pending entry to drop.
     */
    public static void removePendingTransactions(String sReceipt) {

        Log.v(TAG, "----csc java 通知下来删除 pending 订单 因为已经多次认证未变成 purchased 状态 需要去消耗掉");

        billingUtil.checkRemovePendingList(sReceipt, true);
    }

    /**
     * Sends {"errorCode":N} with a numeric value, for example {"errorCode":-102}. Codes seen in
     * this code are -101 (SKU query failed or gave no list), -102 (item not in results), -104
     * (consume input failed), -105 (purchase payload failed) and -2 (from InappSelectCtrl). A
     * failure here, such as a non-Cocos2dxActivity cast, is only logged.
     */
    public static void runOnGLErrorMsg(@NonNull Activity activity, int  errorCode) {

        try {

            JSONObject resultJson = new JSONObject();
            resultJson.put("errorCode", errorCode);

            ((Cocos2dxActivity) activity).runOnGLThread( ()->{
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("iapPaymentFaildCallback", resultJson.toString());

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

}
