/*
 * Writes debug and error messages to Logcat under the single tag "call show".
 */
package com.cytaria.callshow.omnipotent.util

import android.util.Log

object LogUtils {
    private const val TAG = "call show"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
