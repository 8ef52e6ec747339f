/*
 * Drives Yodo1PurchaseLocal against the stub Google Play billing client and the stub SDK server,
 * and judges each outcome by the SDK's log lines. A test starts the game, seeds the store with
 * BillingClient.addPurchase and, where the server should accept the order, SdkServer.markPaid,
 * then calls the SDK and waits for its result log. A pay call comes only after waitOutThrottle.
 * The stub keeps purchases in a static map, so forgetPurchases runs after each test to keep one
 * test's purchases out of the next.
 */
package com.drateno;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.helper.ProductData;
import com.drateno.android.sdk.local.Yodo1PurchaseLocal;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Yodo1PurchaseLocalTest extends SdkTests {

    @After
    public void forgetPurchases() {
        // Without this, a purchase seeded in one test would still be owned in the next, and a flow
        // that should end USER_CANCELED would succeed.
        BillingClient.clearPurchases();
    }

    /** pay and discountPay drop a call within a second of the last one. */
    private static void waitOutThrottle() throws InterruptedException {
        // The extra 100 ms keeps the next call clear of the one-second boundary.
        Thread.sleep(1100);
    }

    private static Purchase purchase(String skuType, String sku, String token, String orderId) throws Exception {
        // The values are spliced into the JSON unescaped, so they must hold no quote or backslash;
        // skuType picks which stub list the purchase joins.
        Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.drateno.sdk\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true}", "signature");
        BillingClient.addPurchase(skuType, purchase);
        return purchase;
    }

    @Test
    public void payIsThrottledAndTheStoreAnswersUnpaid() throws Exception {
        Activity activity = startGame(APP_KEY);
        waitOutThrottle();

        Yodo1PurchaseLocal.pay(activity, "coins100", PayType.PayTypeChannel, "");
        // This second call falls inside the throttle window and is dropped, so only one pay is
        // logged; with nothing seeded the stub ends the flow USER_CANCELED, which the SDK reports
        // as failed.
        Yodo1PurchaseLocal.pay(activity, "coins100", PayType.PayTypeChannel, "");
        waitForLog("pay result for coins100: failed");

        assertEquals(1, countLogs("call Yodo1PurchaseLocal pay ..."));
        assertEquals(1, countLogs("Google,Pay  CANCLED"));
    }

    @Test
    public void discountIsRoundedHalfUpAndCarriedByTheOrder() throws Exception {
        Activity activity = startGame(APP_KEY);
        waitOutThrottle();

        // The assertions read the discounted price back from ProductData, so discountPay must
        // store it there.
        Yodo1PurchaseLocal.discountPay(activity, "noads", 0.5, PayType.PayTypeChannel, "");

        // 4.99 x 0.5 = 2.495
        assertEquals(2.50, ProductData.build("noads").getProductPrice(), 0.0001);
        assertEquals(1, countLogs("discount 0.5: ChannelPayInfo{productId=noads"));
        assertEquals(1, countLogs("price=2.5 USD"));
    }

    @Test
    public void unknownProductFailsWithoutACrash() throws Exception {
        Activity activity = startGame(APP_KEY);
        waitOutThrottle();

        Yodo1PurchaseLocal.pay(activity, "nothing", PayType.PayTypeChannel, "");

        assertEquals(1, countLogs("pay failed: product not found: nothing"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        Activity activity = startGame(APP_KEY);
        // The store sku is coins_100 while the SDK product is coins100: the stub matches by sku,
        // so success below needs pay for coins100 to launch the flow for coins_100.
        purchase(BillingClient.SkuType.INAPP, "coins_100", "token-paid", "GPA.1");
        // Without markPaid the server rejects the order, as unpaidPurchaseFails shows with
        // errorCode 209.
        SdkServer.markPaid("token-paid", "GPA.1");
        waitOutThrottle();

        Yodo1PurchaseLocal.pay(activity, "coins100", PayType.PayTypeChannel, "");

        waitForLog("pay result for coins100: success");
        // Consuming took the token out of the stub's inapp list, so the store holds nothing
        // afterwards.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        Activity activity = startGame(APP_KEY);
        purchase(BillingClient.SkuType.INAPP, "no_ads", "token-unpaid", "GPA.2");
        waitOutThrottle();

        Yodo1PurchaseLocal.pay(activity, "noads", PayType.PayTypeChannel, "");

        waitForLog("pay result for noads: failed, errorCode 209");
    }

    @Test
    public void paidSubscriptionIsKeptInSharedPreferences() throws Exception {
        final Activity activity = startGame(APP_KEY);
        purchase(BillingClient.SkuType.SUBS, "vip_monthly", "token-sub", "GPA.3");
        SdkServer.markPaid("token-sub", "GPA.3");

        Yodo1PurchaseLocal.querySubscriptions(activity);

        waitForLog("querySubscriptions result: 1");
        String kept = Yodo1SharedPreferences.getString(activity, "googleSubscriptionData");
        // The message argument prints the stored data if the check fails; the stored product id is
        // the SDK's vip, not the store sku vip_monthly.
        assertTrue(kept, kept.contains("\"orderId\":\"GPA.3\"") && kept.contains("\"productId\":\"vip\""));
    }

    @Test
    public void restoreAndVerifyFindTheStoresPurchases() throws Exception {
        Activity activity = startGame(APP_KEY);
        purchase(BillingClient.SkuType.INAPP, "no_ads", "token-owned", "GPA.4");

        assertTrue(Yodo1PurchaseLocal.restoreProduct(activity));
        waitForLog("restorePurchases result: 1, [ChannelPayInfo{productId=noads");

        Yodo1PurchaseLocal.inAppVerify(activity);
        waitForLog("inAppVerify result: 1, [ChannelPayInfo{productId=noads");
        // The store's PURCHASES_UPDATED broadcast checks again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // Two results are expected: one from the direct inAppVerify call above and one from the
        // broadcast.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countLogs("inAppVerify result: 1") == 2;
            }
        });
        Yodo1Game.onDestroy(activity);
    }
}
