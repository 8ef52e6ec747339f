/*
 * Stand-in for Google Play Billing (the int-response-code API): it answers unpaid. Store listings
 * come from stubs/data/skus.json; only a test's own call (BillingClient.addPurchase) adds a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}
