/*
 * The contract each channel's store adapter implements. Products are described by Element nodes
 * from the product catalog. pay answers through a ChannelSDKCallback. The product, subscription,
 * restore and verify calls return a boolean and hand over products through a
 * ChannelSDKRequestProductCallback. needQueryOrder and needVerifyOrder answer per activity, and
 * destory ends the connection.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import org.w3c.dom.Element;

import java.util.List;

/**
 * A channel's store. Yodo1PayHelper finds the adapter by name: PayAdapter + publish channel code.
 */
public abstract class PayAdapterBase {

    /**
     * payElement is the product's catalog node alongside payInfo; user may be null for channels
     * without sign-in.
     */
    public abstract void pay(Activity activity, ChannelPayInfo payInfo, Element payElement, String extraParam, User user, ChannelSDKCallback callback);

    /**
     * The boolean is returned directly, while the product list comes through the callback, so
     * callers must not take the return value as the result.
     */
    public abstract boolean requestProductInfo(Activity activity, List<Element> elements, ChannelSDKRequestProductCallback callback);

    public abstract boolean querySubscriptions(Activity activity, List<Element> elements, ChannelSDKRequestProductCallback callback);

    public abstract boolean restorePurchases(Activity activity, List<Element> elements, ChannelSDKRequestProductCallback callback);

    public abstract boolean inAppPurchasesVerify(Activity activity, List<Element> elements, ChannelSDKRequestProductCallback callback);

    public abstract boolean needQueryOrder(Activity activity);

    public abstract boolean needVerifyOrder(Activity activity);

    /**
     * Ends the store connection.
     */
    public abstract void destory(Activity activity);
}
