/*
 * Plain mutable holder that pay adapters and the SDK fill with a product's catalog and store data
 * or with an order's payment details. It does no checking, so any field left unset keeps its Java
 * default: null, 0 or false. Five fields have setters only: priceDisplay, coin, autoRenewing,
 * paytime and expiresTime. Outside code can write them but reads paytime and expiresTime only
 * through toString, which prints the ids, the price with its currency, the name and those two
 * times.
 */
package com.drateno.sdk.adapter.entity;

/**
 * One product or order as a channel's store sees it.
 */
public class ChannelPayInfo {
    private String orderId;
    private String productId;
    private String channelFid;
    private String productName;
    private String productDesc;
    private String priceDisplay;
    /**
     * A numeric price held as a double; its currency code is kept apart in currency.
     */
    private double productPrice;
    private String currency;
    private int coin;
    /**
     * Holds a SkuType value, 1 for consumables or 2 for auto-renewing subscriptions; its getter is
     * named isRepeated but returns this int.
     */
    private int isRepeated;
    private boolean autoRenewing;
    /**
     * Both times stay 0 until set, and toString is the only reader shown.
     */
    private long paytime;
    private long expiresTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChannelFid() {
        return channelFid;
    }

    public void setChannelFid(String channelFid) {
        this.channelFid = channelFid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int isRepeated() {
        return isRepeated;
    }

    public void setIsRepeated(int isRepeated) {
        this.isRepeated = isRepeated;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    public void setexpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    @Override
    public String toString() {
        // priceDisplay, coin, isRepeated and autoRenewing are left out, so two objects that differ
        // only there print alike.
        return "ChannelPayInfo{productId=" + productId + ", channelFid=" + channelFid + ", orderId=" + orderId
                + ", price=" + productPrice + " " + currency + ", name=" + productName + ", paytime=" + paytime
                + ", expiresTime=" + expiresTime + "}";
    }
}
