package com.phonecall.helper.call.dialer

import android.content.Context
import android.telecom.TelecomManager

/**
 * Whether this app is the phone's default phone app, the role that lets it show calls.
 */
fun isDefaultDialer(context: Context): Boolean {
    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
    // Also false when no default dialer is set and defaultDialerPackage is null.
    return context.packageName == telecomManager.defaultDialerPackage
}
