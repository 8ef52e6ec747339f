/*
 * Routes payments to one pay adapter loaded by reflection from the publish channel code. init
 * reads the product catalog from assets once into elements and ProductData, and then asks the
 * adapter for store details, which update the matching ProductData. pay builds an order from
 * ProductData and hands it to the adapter; the results of pay, queries and restores are only
 * logged. The adapter instance is cached after the first successful load, so the publish channel
 * code must be readable from the basic config before the first call.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.exception.ProductNotFindException;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.kit.YLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Payments through the pay adapter that the publish channel code names (PayAdapter + code),
 * with the product catalog from assets. The pay adapters create new instances by name, so the
 * state is kept in static fields.
 */
public class Yodo1PayHelper {
    /**
     * Asset name read by loadProducts.
     */
    public static final String PRODUCT_CATALOG_FILE = "pay_products.xml";

    private static final Yodo1PayHelper instance = new Yodo1PayHelper();
    /**
     * The raw product elements, in XML order, passed to every adapter call.
     */
    private static final List<Element> elements = new ArrayList<>();
    /**
     * Stays null after a failed load, so the next call tries again.
     */
    private static PayAdapterBase payAdapter;

    public static Yodo1PayHelper getInstance() {
        return instance;
    }

    /**
     * Loads the product catalog and asks the store for every product's details.
     */
    public void init(Activity activity) {
        // Loads the catalog only while the list is empty. A catalog that failed to load is retried
        // on the next init.
        if (elements.isEmpty()) {
            loadProducts(activity);
        }
        requestALLProductInfo(activity);
    }

    private static void loadProducts(Context context) {
        try (InputStream in = context.getAssets().open(PRODUCT_CATALOG_FILE)) {
            // Every product element in the document is taken, wherever it sits.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("product");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                // The element is added to the list before ProductData is built. If its price fails
                // to parse, it stays in the list but has no ProductData, and the loop stops there.
                elements.add(element);
                ProductData.add(element);
            }
        } catch (Exception e) {
            YLog.e("Yodo1PayHelper, product catalog not loaded: " + e);
        }
    }

    private static PayAdapterBase getPayAdapter() {
        if (payAdapter == null) {
            String code = Yodo1Builder.getInstance().getPublishChannelCode();
            try {
                // For example, code X loads com.drateno.sdk.pay.PayAdapterX.
                payAdapter = (PayAdapterBase) Class.forName("com.drateno.sdk.pay.PayAdapter" + code).newInstance();
            } catch (Exception e) {
                YLog.e("Yodo1PayHelper, no pay adapter for " + code + ": " + e);
            }
        }
        return payAdapter;
    }

    /**
     * Called by the pay adapter, by name, once its store is connected: updates the products with
     * the store's details.
     */
    public void requestALLProductInfo(Activity activity) {
        PayAdapterBase adapter = getPayAdapter();
        if (adapter == null) {
            return;
        }
        adapter.requestProductInfo(activity, elements, new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int resultCode, List<ChannelPayInfo> products) {
                YLog.i("Yodo1PayHelper, requestProductInfo result: " + resultCode + ", " + products);
                // A null list is logged and ignored. Products the catalog does not know are logged
                // and skipped one by one.
                if (products == null) {
                    return;
                }
                for (ChannelPayInfo product : products) {
                    try {
                        ProductData.build(product.getProductId()).update(product);
                    } catch (ProductNotFindException e) {
                        YLog.w("Yodo1PayHelper, " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * payTypes and discount are only logged, and isLocal is not used.
     */
    public void pay(Activity activity, List<PayType> payTypes, final String productId, double discount, String extras, boolean isLocal) {
        ProductData productData;
        try {
            productData = ProductData.build(productId);
        } catch (ProductNotFindException e) {
            YLog.e("Yodo1PayHelper, pay failed: " + e.getMessage());
            return;
        }
        PayAdapterBase adapter = getPayAdapter();
        if (adapter == null) {
            YLog.e("Yodo1PayHelper, pay failed: no pay adapter");
            return;
        }
        // Millis plus a zero-padded random six-digit number. For example, 123456789 and 42 give
        // "123456789000042".
        String orderId = System.currentTimeMillis() + String.format("%06d", new Random().nextInt(1000000));
        ChannelPayInfo payInfo = productData.newOrder(orderId);
        YLog.i("Yodo1PayHelper, pay " + payTypes + " discount " + discount + ": " + payInfo);
        // The adapter gets both the order and the raw element, so it can read attributes that
        // ChannelPayInfo does not carry.
        adapter.pay(activity, payInfo, productData.getElement(), extras, null, new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String data) {
                // Only resultCode 1 counts as success.
                YLog.i("Yodo1PayHelper, pay result for " + productId + ": " + (resultCode == 1 ? "success" : "failed")
                        + ", errorCode " + errorCode + ", " + data);
            }
        });
    }

    public void querySubscriptions(Activity activity) {
        PayAdapterBase adapter = getPayAdapter();
        if (adapter != null) {
            adapter.querySubscriptions(activity, elements, logResult("querySubscriptions"));
        }
    }

    public boolean restorePurchase(Activity activity) {
        PayAdapterBase adapter = getPayAdapter();
        // Returns false when there is no adapter; otherwise it returns whatever the adapter
        // returns.
        return adapter != null && adapter.restorePurchases(activity, elements, logResult("restorePurchases"));
    }

    public void inAppVerify(Activity activity) {
        PayAdapterBase adapter = getPayAdapter();
        if (adapter != null) {
            adapter.inAppPurchasesVerify(activity, elements, logResult("inAppVerify"));
        }
    }

    /**
     * Ends the store connection.
     */
    public void onDestroy(Activity activity) {
        // The cached adapter is kept after destroy and is reused by the next init.
        if (payAdapter != null) {
            payAdapter.destory(activity);
        }
    }

    /**
     * Builds a callback that only logs, tagged with the name of the call.
     */
    private static ChannelSDKRequestProductCallback logResult(final String call) {
        return new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int resultCode, List<ChannelPayInfo> products) {
                YLog.i("Yodo1PayHelper, " + call + " result: " + resultCode + ", " + products);
            }
        };
    }
}
