/*
 * Shows and hides the soft keyboard for a given EditText through InputMethodManager.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtils {

    /**
     * Hides only when the manager is active, using the field's window token; a null field or
     * manager does nothing.
     */
    public static void hideSoftKey(Context context, EditText et) {
        InputMethodManager mSoftkey = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mSoftkey != null && et != null && mSoftkey.isActive()) {
            mSoftkey.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
     */
    public static void showSoftKey(Context context, EditText et) {
        InputMethodManager mSoftkey = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mSoftkey != null && et != null)
            mSoftkey.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
