package com.cytaria.callshow.omnipotent.model

import android.net.Uri

/**
 * A video of the media store; duration is in milliseconds.
 */
class VideoInfo {
    var id: Long = 0
    /**
     * Int milliseconds reach about 24.8 days before overflowing.
     */
    var duration: Int = 0
    var contentUri: Uri? = null

    override fun toString(): String = "VideoInfo(id=$id, duration=$duration, contentUri=$contentUri)"
}
