package com.drateno.android.sdk.constants;

/**
 * How a product is paid: through the store of the publish channel.
 */
public enum PayType {
    PayTypeChannel
}
