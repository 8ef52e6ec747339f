/*
 * Reads the host app's label through the PackageManager, as plain text.
 */
package com.drateno.sdk.kit;

import android.content.Context;

public class SysUtils {

    /**
     * The host app's label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
