/*
 * Stand-in for Google Play Billing (the int-response-code API): it answers unpaid. Store listings
 * come from stubs/data/skus.json; only a test's own call (BillingClient.addPurchase) adds a purchase.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
