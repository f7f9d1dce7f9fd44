/*
 * A Glide bitmap transformation that hands the rounding to the shared roundCorners function.
 */
package com.cytaria.callshow.omnipotent.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds a Glide image's corners by radius pixels.
 */
class GlideRoundTransform(private val radius: Int) : BitmapTransformation() {

    /**
     * The pool, outWidth and outHeight are unused, so the result keeps the source's size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        roundCorners(toTransform, radius.toFloat())

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is part of the cache key, so images rounded by different radii are cached
        // apart.
        messageDigest.update("round($radius)".toByteArray())
    }
}
