/*
 * Keeps the product catalog parsed from pay_products.xml, with one entry per productId in a static
 * map. Entries start with the XML's name, description, price and currency, may be overwritten by
 * the store's listing through update, and produce a ChannelPayInfo for each new order.
 */
package com.drateno.android.sdk.helper;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.exception.ProductNotFindException;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import org.w3c.dom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product of the game's catalog, one ProductData per product id.
 */
public class ProductData {
    /**
     * LinkedHashMap keeps catalog order. A repeated productId replaces the earlier entry.
     */
    private static final Map<String, ProductData> products = new LinkedHashMap<>();

    private final Element element;
    private String productName;
    private String productDesc;
    private double productPrice;
    private String currency;

    private ProductData(Element element) {
        this.element = element;
        productName = element.getAttribute("productName");
        productDesc = element.getAttribute("productDesc");
        // Double.parseDouble throws when productPrice is absent or not a number, and the entry is
        // then not created.
        productPrice = Double.parseDouble(element.getAttribute("productPrice"));
        currency = element.getAttribute("currency");
    }

    static void add(Element element) {
        // The XML element itself is kept, because newOrder reads more attributes from it later.
        products.put(element.getAttribute("productId"), new ProductData(element));
    }

    /**
     * Lookup only; products are never created here.
     */
    public static ProductData build(String productId) throws ProductNotFindException {
        ProductData productData = products.get(productId);
        if (productData == null) {
            throw new ProductNotFindException(productId);
        }
        return productData;
    }

    Element getElement() {
        return element;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Takes the store's listing: price, currency, title and description.
     */
    void update(ChannelPayInfo storeInfo) {
        // Every listed field is replaced, including with whatever the store sends for it.
        productName = storeInfo.getProductName();
        productDesc = storeInfo.getProductDesc();
        productPrice = storeInfo.getProductPrice();
        currency = storeInfo.getCurrency();
    }

    /**
     * A new order for this product.
     */
    ChannelPayInfo newOrder(String orderId) {
        ChannelPayInfo payInfo = new ChannelPayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setProductId(element.getAttribute("productId"));
        // The channel fid is read from the attribute named fid plus the publish channel code. For
        // example, code X reads fidX.
        payInfo.setChannelFid(element.getAttribute("fid" + Yodo1Builder.getInstance().getPublishChannelCode()));
        payInfo.setProductName(productName);
        payInfo.setProductDesc(productDesc);
        payInfo.setProductPrice(productPrice);
        // For example, price 1.99 and currency USD display as "1.99 USD".
        payInfo.setPriceDisplay(productPrice + " " + currency);
        payInfo.setCurrency(currency);
        String coin = element.getAttribute("coin");
        // A missing coin attribute counts as 0.
        payInfo.setCoin(TextUtils.isEmpty(coin) ? 0 : Integer.parseInt(coin));
        // Unlike coin, an absent or non-numeric isRepeated makes parseInt throw
        // NumberFormatException.
        payInfo.setIsRepeated(Integer.parseInt(element.getAttribute("isRepeated")));
        return payInfo;
    }
}
