// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
