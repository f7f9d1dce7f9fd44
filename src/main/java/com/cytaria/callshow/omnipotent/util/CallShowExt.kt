package com.cytaria.callshow.omnipotent.util

import android.content.Context
import android.net.ConnectivityManager
import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.app.WNApplication
import com.phonecall.helper.call.dialer.isDefaultDialer

/**
 * Where the video of url is kept once downloaded.
 */
fun getLocalVideoPath(url: String?): String = DownloadVideoHelper.getFilePath(url)

/**
 * The call show only works while the app is the default phone app.
 */
fun Context.isCallShowPermissionGranted(): Boolean = isDefaultDialer(this)

fun isInternetAvailable(): Boolean {
    // Uses the application context, so it can be called without an activity.
    val cm = WNApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null with no network, which reads as false.
    return cm.activeNetworkInfo?.isConnected == true
}
