/*
 * Static entry points for local purchases, each handing a request to a shared pay helper as a
 * one-element list of pay types. pay and discountPay share one timestamp throttle. A purchase call
 * within 1000 ms of the last accepted one, from either method, is dropped with no callback.
 * Subscription query, restore and verification calls are forwarded directly, with no throttle.
 */
package com.drateno.android.sdk.local;

import android.app.Activity;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.exception.ProductNotFindException;
import com.drateno.android.sdk.helper.ProductData;
import com.drateno.android.sdk.helper.Yodo1PayHelper;
import com.drateno.sdk.kit.YLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Yodo1PurchaseLocal {

    private static Yodo1PayHelper helper = Yodo1PayHelper.getInstance();
    private static final long CALLTAME_MAX = 1000;
    /**
     * Millisecond time of the last accepted pay or discountPay call; starting at 0 lets the first
     * call through.
     */
    private static long callTime = 0;


    public static void pay(Activity activity, String productId, PayType payType, String extras) {
        long nowTime = System.currentTimeMillis();
        // Example: an accepted call at t=5000 blocks a call at t=5600, while one at t=6000 passes
        // because the difference equals the limit.
        if (nowTime - callTime >= CALLTAME_MAX) {
            callTime = System.currentTimeMillis();
            YLog.i("call Yodo1PurchaseLocal pay ...");
            try {
                // A missing product only prints the stack trace; the payment request below is
                // still sent.
                ProductData.build(productId);
            } catch (ProductNotFindException e) {
                e.printStackTrace();
            }
            List<PayType> payTypeList = new ArrayList<>();
            payTypeList.add(payType);
            helper.pay(activity, payTypeList, productId, 0., extras, true);
        }
    }

    public static void discountPay(Activity activity, String productId, double discount, PayType payType, String extras) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - callTime >= CALLTAME_MAX) {
            callTime = System.currentTimeMillis();
            YLog.i("call Yodo1PurchaseLocal discountPay ...");
            try {
                ProductData productData = ProductData.build(productId);
                // A discount of 0 leaves the stored price unchanged, but the value is still
                // forwarded to the helper.
                if (discount != 0) {
                    double price = productData.getProductPrice();
                    // The product goes through the double's string form and is rounded half-up to
                    // two places; price 6.99 with discount 0.8 gives 5.592, stored as 5.59.
                    BigDecimal bg = new BigDecimal("" + price * discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                    productData.setProductPrice(bg.doubleValue());
                    YLog.i("call Yodo1PurchaseLocal pay 商品原来价格： " + price);
                    YLog.i("call Yodo1PurchaseLocal pay 商品折扣后价格： " + bg.doubleValue());
                }
            } catch (ProductNotFindException e) {
                e.printStackTrace();
            }
            List<PayType> payTypeList = new ArrayList<>();
            payTypeList.add(payType);
            helper.pay(activity, payTypeList, productId, discount, extras, true);
        }
    }


    public static void querySubscriptions(Activity gameActivity) {
        YLog.i("call Yodo1PurchaseLocal querySubscriptions ...");
        helper.querySubscriptions(gameActivity);
    }

    public static boolean restoreProduct(Activity activity) {
        YLog.i("call Yodo1PurchaseLocal restoreProduct ...");
        return helper.restorePurchase(activity);
    }

    public static void inAppVerify(Activity activity) {
        YLog.i("call Yodo1PurchaseLocal inAppVerify ...");
        helper.inAppVerify(activity);
    }

}
