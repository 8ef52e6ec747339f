package com.drateno.sdk.adapter.constants;

/**
 * A product's isRepeated value in the product catalog.
 */
public enum SkuType {
    Consumables(1), Auto_Subscription(2);

    private final int value;

    SkuType(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
