package com.drateno.android.sdk.open;

import android.app.Activity;

import com.drateno.android.sdk.local.Yodo1PurchaseLocal;

/**
 * Found by name by the pay adapters, which check the store's purchases again through it.
 */
public class Yodo1Purchase {

    public void inAppVerify(Activity activity) {
        Yodo1PurchaseLocal.inAppVerify(activity);
    }
}
