/*
 * Stand-in for the Toutiao ad SDK: ads load at once and show as a plain placeholder.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
