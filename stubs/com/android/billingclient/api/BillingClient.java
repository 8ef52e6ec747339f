/*
 * Stand-in for Google Play Billing (the int-response-code API): it answers unpaid. Store listings
 * come from stubs/data/skus.json; only a test's own call (BillingClient.addPurchase) adds a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main thread, as the store does. The purchase flow ends USER_CANCELED unless a
 * test added a purchase of that product; purchases and history hold only what tests added.
 */
public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    static final String LISTINGS_FILE = "stubs/data/skus.json";
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the player owns this purchase, and the purchase flow of its product ends
     * with it.
     */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        owned(skuType).add(purchase);
    }

    /**
     * For tests only: forgets every purchase.
     */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    private static synchronized List<Purchase> owned(String skuType) {
        List<Purchase> list = purchases.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            purchases.put(skuType, list);
        }
        return list;
    }

    private static synchronized List<Purchase> copyOf(String skuType) {
        return new ArrayList<>(owned(skuType));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a missing listener, unlike the library, which throws on build when no
         * purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup succeeds on the next main-loop turn and onBillingServiceDisconnected is never called;
     * the real client can report setup errors and disconnects.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The activity is ignored and no purchase screen appears: the flow ends OK with a seeded
     * purchase of that sku, else USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        for (Purchase purchase : copyOf(params.getSkuType())) {
            if (purchase.getSku().equals(params.getSku())) {
                bought = purchase;
            }
        }
        final List<Purchase> result = bought == null ? null : Collections.singletonList(bought);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result == null ? BillingResponse.USER_CANCELED : BillingResponse.OK, result);
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Answers OK even when the connection is not ready, unlike the library, which reports
     * SERVICE_DISCONNECTED then.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, copyOf(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> history = copyOf(skuType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, history);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        synchronized (BillingClient.class) {
            List<Purchase> list = owned(SkuType.INAPP);
            for (Purchase purchase : new ArrayList<>(list)) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    list.remove(purchase);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        int code = BillingResponse.OK;
        try {
            JSONArray listings = new JSONArray(new String(Files.readAllBytes(Paths.get(LISTINGS_FILE)), StandardCharsets.UTF_8));
            for (int i = 0; i < listings.length(); i++) {
                SkuDetails listing = new SkuDetails(listings.getJSONObject(i).toString());
                if (listing.getType().equals(params.getSkuType()) && params.getSkusList().contains(listing.getSku())) {
                    details.add(listing);
                }
            }
        } catch (IOException | JSONException e) {
            code = BillingResponse.ERROR;
        }
        final int responseCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(responseCode, details);
            }
        });
    }
}
