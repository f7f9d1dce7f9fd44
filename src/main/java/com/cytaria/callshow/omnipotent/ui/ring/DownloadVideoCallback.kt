package com.cytaria.callshow.omnipotent.ui.ring

import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.util.ToastUtils

/**
 * After the ring is downloaded, goes on to set it as the ringtone.
 */
class DownloadVideoCallback(private val fragment: RingFragment) : DownloadVideoHelper.DownloadCallback {

    /**
     * The downloaded path is not used here.
     */
    override fun onSuccess(path: String) {
        fragment.toRing()
    }

    /**
     * A failure ends in a short toast only; nothing is retried.
     */
    override fun onFail(e: Exception) {
        ToastUtils.showShort("下载失败")
    }
}
