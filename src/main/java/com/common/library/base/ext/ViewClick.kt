/*
 * Wraps a click block in the RxUtils.OnEvent adapter that RxUtils.doubleClick expects.
 */
package com.common.library.base.ext

import android.view.View
import com.cytaria.callshow.omnipotent.util.RxUtils

fun View.doubleClick(block: () -> Unit) = RxUtils.doubleClick(this, object : RxUtils.OnEvent {
    override fun onEventClick() = block()
})
