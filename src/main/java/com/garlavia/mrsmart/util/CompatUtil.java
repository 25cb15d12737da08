/*
 * Reports whether the running SDK is Honeycomb or newer, where property animation exists.
 */
package com.garlavia.mrsmart.util;

import android.os.Build;

public class CompatUtil {
    public static boolean canUsePropertyAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }
}
