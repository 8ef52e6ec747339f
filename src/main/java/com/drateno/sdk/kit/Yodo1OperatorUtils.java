package com.drateno.sdk.kit;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Yodo1OperatorUtils {

    /**
     * The SIM operator's number (MCC and MNC, such as 46000); 0 where there is no SIM or context.
     */
    public static int getOperatorType(Context context) {
        if (context == null) {
            return 0;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        if (TextUtils.isEmpty(operator) || !TextUtils.isDigitsOnly(operator)) {
            return 0;
        }
        return Integer.parseInt(operator);
    }
}
