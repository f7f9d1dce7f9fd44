/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.cytaria.callshow.omnipotent.util;

import android.widget.Toast;

import com.cytaria.callshow.omnipotent.app.WNApplication;

public class ToastUtils {
    public static void showShort(CharSequence msg) {
        Toast.makeText(WNApplication.Companion.getCONTEXT(), msg, Toast.LENGTH_SHORT).show();
    }
}
