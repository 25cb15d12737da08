/*
 * Shows a long toast telling the user that a sale's policy has ended.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {
    public static void showAlreadyExpiredSale(Context ctx) {
        Toast.makeText(ctx, "정책이 종료된 상품입니다.", Toast.LENGTH_LONG).show();
    }
}
