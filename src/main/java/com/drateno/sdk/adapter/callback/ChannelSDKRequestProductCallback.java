package com.drateno.sdk.adapter.callback;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import java.util.List;

/**
 * Products from the channel's store: result 1 with the products, 0 with null.
 */
public interface ChannelSDKRequestProductCallback {
    void onResult(int resultCode, List<ChannelPayInfo> products);
}
