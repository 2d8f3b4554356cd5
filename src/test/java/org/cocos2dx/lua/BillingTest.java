/*
 * Checks each billing call Lua makes on InappSelectCtrl: buying, consuming, and finding uncomplete
 * or pending orders, with results read from the Lua and native call records.
 * BillingClient.payNextFlow decides how the next purchase flow ends. Billing state outlives each
 * test, so tests that buy successfully consume or remove the purchase before ending, and later
 * tests do not find it owned.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Billing as Lua calls it, through InappSelectCtrl, against the store stand-in that answers unpaid. */
public class BillingTest extends GameTestBase {
    /**
     * The seven live product ids, made with the store prefix rather than the test one.
     */
    private static final List<String> SKUS = AppSku.getSkuList(false);

    /** Lua's buyGoods with the next flow paid as `state`; gives the purchase that reached callback. */
    private JSONObject buyPaid(String sku, int state, int luaCallback) throws Exception {
        BillingClient.payNextFlow(state);
        InappSelectCtrl.buyGoods(sku, "coin", luaCallback);
        idle();
        // The purchase JSON arrives as the argument recorded under the callback id.
        return new JSONObject(lua(luaCallback));
    }

    private static String token(JSONObject bought) throws Exception {
        // sReceipt is itself a JSON string, so the token needs a second parse.
        return new JSONObject(bought.getString("sReceipt")).getString("purchaseToken");
    }

    private void resume() {
        // Pausing and resuming runs InappSelectCtrl.onResume, which these tests rely on to look up
        // owned purchases again.
        controller.pause().resume();
        idle();
    }

    @Test
    public void billingIsRefusedUntilTheStoreConnects() {
        // Initialising again leaves billing unconnected until the queued work runs at idle. Until
        // then a buy fails to iapPaymentFaildCallback with -2, and both checks answer their own
        // callbacks with -110.
        InappSelectCtrl.initIapController(activity, AppActivity.getMarketSel());
        assertFalse(InappSelectCtrl.isBillingSupported());
        InappSelectCtrl.buyGoods(SKUS.get(0), "coin", 1);
        InappSelectCtrl.checkUncompleteTransactions(2);
        InappSelectCtrl.checkPendingTransactions(3);
        idle();
        assertEquals("{\"errorCode\":-2}", lua("iapPaymentFaildCallback"));
        assertEquals("{\"hasOrder\":false,\"errorCode\":\"-110\"}", lua(2));
        assertEquals("{\"hasPendingOrder\":false,\"errorCode\":\"-110\"}", lua(3));
        assertTrue(InappSelectCtrl.isBillingSupported());
    }

    @Test
    public void unpaidAndUnknownPurchasesReportTheirErrors() {
        InappSelectCtrl.buyGoods(SKUS.get(0), "coin", 4);
        idle();
        assertEquals("{\"errorCode\":1}", lua("iapPaymentFaildCallback"));
        // An id the store does not know fails with -102, and callback 4 is never called for either
        // attempt.
        InappSelectCtrl.buyGoods("slots_jackpotmaster_no_such_pack", "coin", 4);
        idle();
        assertEquals("{\"errorCode\":-102}", lua("iapPaymentFaildCallback"));
        assertNull(lua(4));
    }

    @Test
    public void paidPurchaseReachesLuaAndIsConsumed() throws Exception {
        JSONObject bought = buyPaid(SKUS.get(1), Purchase.PurchaseState.PURCHASED, 5);
        assertEquals("PURCHASED", bought.getString("sPurchaseStatus"));
        assertEquals(SKUS.get(1), new JSONObject(bought.getString("sReceipt")).getString("productId"));
        assertEquals(new JSONObject(bought.getString("sReceipt")).getString("orderId"), bought.getString("sOrderId"));
        assertFalse(bought.getString("sSignature").isEmpty());

        InappSelectCtrl.consumePurchase("{\"purchaseToken\":\"" + token(bought) + "\"}");
        idle();
        assertEquals("true 0", nativeSide("ConsumeCallBack"));
    }

    @Test
    public void consumeTakesTokenBeforePurchaseTokenAndReportsFailures() throws Exception {
        String token = token(buyPaid(SKUS.get(2), Purchase.PurchaseState.PURCHASED, 6));
        // Both keys are given, and the failure shows that token is read first. The native side
        // gets false, -103 and the detail after the colon.
        InappSelectCtrl.consumePurchase("{\"token\":\"not-owned\",\"purchaseToken\":\"" + token + "\"}");
        idle();
        assertEquals("false -103 :8", nativeSide("ConsumeCallBack"));
        InappSelectCtrl.consumePurchase("{\"token\":\"" + token + "\"}");
        idle();
        assertEquals("true 0", nativeSide("ConsumeCallBack"));
        // Input that is not JSON is reported to Lua's payment-failed callback with -104, not
        // through ConsumeCallBack.
        InappSelectCtrl.consumePurchase("not json");
        idle();
        assertEquals("{\"errorCode\":-104}", lua("iapPaymentFaildCallback"));
    }

    @Test
    public void onlyConsumeTellsTheNativeSideNothing() throws Exception {
        String token = token(buyPaid(SKUS.get(3), Purchase.PurchaseState.PURCHASED, 7));
        InappSelectCtrl.onlyConsumePurchase("{\"token\":\"" + token + "\"}");
        idle();
        // Consumption still reaches the store, but no ConsumeCallBack is recorded.
        assertTrue(BillingClient.calls.contains("consumeAsync " + token + " 0"));
        assertNull(nativeSide("ConsumeCallBack"));
    }

    @Test
    public void purchaseFoundOnResumeIsAnUncompleteTransaction() throws Exception {
        JSONObject bought = buyPaid(SKUS.get(4), Purchase.PurchaseState.PURCHASED, 8);
        resume();
        InappSelectCtrl.checkUncompleteTransactions(9);
        idle();
        JSONObject reply = new JSONObject(lua(9));
        assertTrue(reply.getBoolean("hasOrder"));
        // Orders are keyed from "1" inside jsonData.
        JSONObject order = reply.getJSONObject("jsonData").getJSONObject("1");
        assertEquals(SKUS.get(4), order.getString("sProductId"));
        assertEquals(bought.getString("sOrderId"), order.getString("sOrderId"));

        InappSelectCtrl.onlyConsumePurchase("{\"token\":\"" + token(bought) + "\"}");
        idle();
        // After consuming, the next resume finds no order.
        resume();
        InappSelectCtrl.checkUncompleteTransactions(9);
        idle();
        assertEquals("{\"hasOrder\":false}", lua(9));
    }

    @Test
    public void pendingPurchaseIsKeptUntilRemoved() throws Exception {
        JSONObject bought = buyPaid(SKUS.get(5), Purchase.PurchaseState.PENDING, 10);
        // A PENDING store state reaches Lua as PURCHASING, and the order stays listed as pending
        // until it is removed by order id.
        assertEquals("PURCHASING", bought.getString("sPurchaseStatus"));
        InappSelectCtrl.checkPendingTransactions(11);
        idle();
        JSONObject reply = new JSONObject(lua(11));
        assertTrue(reply.getBoolean("hasPendingOrder"));
        assertEquals(bought.getString("sOrderId"), reply.getJSONObject("jsonData").getJSONObject("1").getString("sOrderId"));

        InappSelectCtrl.removePendingTransactions(bought.getString("sOrderId"));
        idle();
        // Removing a pending order consumes its purchase by token.
        assertTrue(BillingClient.calls.contains("consumeAsync " + token(bought) + " 0"));
        InappSelectCtrl.checkPendingTransactions(11);
        idle();
        assertEquals("{\"hasPendingOrder\":false}", lua(11));
    }

    @Test
    public void pendingPurchaseCompletingIsFoundOnResume() throws Exception {
        JSONObject bought = buyPaid(SKUS.get(6), Purchase.PurchaseState.PENDING, 12);
        BillingClient.completePendingPurchase(token(bought));
        resume();
        // Completing the pending purchase is noticed on resume and reported to the original
        // callback 12 as PURCHASED.
        assertEquals("PURCHASED", new JSONObject(lua(12)).getString("sPurchaseStatus"));
        assertNull(lua("iapPurchasingCallback"));
        resume();
        // iapPurchasingCallback is sent, with an empty argument, only on the second resume.
        assertEquals("", lua("iapPurchasingCallback"));
        InappSelectCtrl.checkPendingTransactions(13);
        idle();
        assertEquals("{\"hasPendingOrder\":false}", lua(13));
        InappSelectCtrl.onlyConsumePurchase("{\"token\":\"" + token(bought) + "\"}");
        idle();
    }

    @Test
    public void aNewerBuyOfTheSameItemAndTypeTakesTheCallback() throws Exception {
        InappSelectCtrl.buyGoods(SKUS.get(0), "coin", 14);
        idle();
        JSONObject bought = buyPaid(SKUS.get(0), Purchase.PurchaseState.PURCHASED, 15);
        assertEquals("PURCHASED", bought.getString("sPurchaseStatus"));
        // Only the newer buy's callback 15 receives the purchase, and 14 gets nothing.
        assertNull(lua(14));
        InappSelectCtrl.onlyConsumePurchase("{\"token\":\"" + token(bought) + "\"}");
        idle();
    }
}
